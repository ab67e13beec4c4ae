/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.emoticon.IEmoticonTab), which no registry serves: a
 * tab of the emoticon board. The app only passes the default tabs on (there are none here).
 */
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
