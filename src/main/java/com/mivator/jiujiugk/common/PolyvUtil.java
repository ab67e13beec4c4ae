package com.mivator.jiujiugk.common;

import android.util.Xml;

import com.mivator.jiujiugk.bean.ModelPolyvVideo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the video list XML with a pull parser. Each ds element becomes one ModelPolyvVideo.
 */
public class PolyvUtil {
    public static final String XMLNODE_DS="ds";
    public static final String XMLNODE_AUTHOR="Author";
    public static final String XMLNODE_AUTHOR_ORG="AuthorOrg";
    public static final String XMLNODE_TITLE="title";
    public static final String XMLNODE_VIDEO_PIC="VideoPic";
    public static final String XMLNODE_VID="vid";
    public static final String XMLNODE_CONTENT="Content";//xml节点
    public static final String XMLNODE_KEYWORD="Keyword";//xml节点


    /**
     * 获取保利威视视频列表
     * @param urlPath
     * @return
     */
    public static ArrayList<ModelPolyvVideo> getPolyvVideoList(String urlPath) {
        // A null stream, from a non-200 status or a network error, makes the result null rather
        // than an empty list.
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlPath).openConnection();
            connection.setConnectTimeout(5 * 1000);
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<ModelPolyvVideo> vides;
        if(inputStream != null)
            vides= getPolyvVideoList(inputStream);
        else
            vides=null;

        // This method opened the stream, so it closes it after parsing.
        if (inputStream != null)
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return vides;

    }

    /**
     * Returns null if parsing throws, and items parsed before the error are dropped. A document
     * with no ds elements gives an empty list.
     */
    private static ArrayList<ModelPolyvVideo> getPolyvVideoList(
            InputStream is) {
        try {
            ArrayList<ModelPolyvVideo> list = null;
            ModelPolyvVideo info = null;
            if (is != null) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                // 获得当前事件的类型
                int eventCode = parser.getEventType();
                while (eventCode != XmlPullParser.END_DOCUMENT) {
                    switch (eventCode) {
                        case XmlPullParser.START_DOCUMENT:
                            // The first event is START_DOCUMENT, so the list always exists before
                            // any element is seen.
                            list = new ArrayList<ModelPolyvVideo>();
                            break;
                        case XmlPullParser.START_TAG:// 开始元素
                            String tagName = parser.getName();// 返回当前标记的名称
                            // Start tags are matched case-insensitively. Field tags outside a ds
                            // element are ignored because info is null there.
                            if (tagName.equalsIgnoreCase(XMLNODE_DS)) {
                                info = new ModelPolyvVideo();
                            } else if (tagName
                                    .equalsIgnoreCase(XMLNODE_AUTHOR)) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, which next() then steps past.
                                if (info != null)
                                    info.setAuthor(parser.nextText());
                            } else if (tagName
                                    .equalsIgnoreCase(XMLNODE_AUTHOR_ORG)) {
                                if (info != null)
                                    info.setAuthororg(parser.nextText());

                            } else if (tagName
                                    .equalsIgnoreCase(XMLNODE_TITLE)) {
                                if (info != null)
                                    info.setTitle(parser.nextText());

                            } else if (tagName
                                    .equalsIgnoreCase(XMLNODE_VIDEO_PIC)) {
                                if (info != null)
                                    info.setVideopic(parser.nextText());

                            } else if (tagName
                                    .equalsIgnoreCase(XMLNODE_VID)) {
                                if (info != null)
                                    info.setVid(parser.nextText());

                            } else if (tagName
                                .equalsIgnoreCase(XMLNODE_CONTENT)) {
                                if (info != null)
                                    info.setContent(parser.nextText());

                            } else if (tagName
                                .equalsIgnoreCase(XMLNODE_KEYWORD)) {
                                if (info != null)
                                    info.setKeyword(parser.nextText());
                            }

                            break;
                        case XmlPullParser.END_TAG:// 结束元素事件
                            // The end tag is matched case-sensitively, so only a closing "ds" adds
                            // the item.
                            if (parser.getName().equals(XMLNODE_DS)) {
                                if (list != null)
                                    list.add(info);
                                // Clearing info stops later field tags from being written into the
                                // item already added.
                                info = null;
                            }
                            break;
                    }// end switch
                    // 解析器的事件推向下一个事件
                    eventCode = parser.next();

                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
