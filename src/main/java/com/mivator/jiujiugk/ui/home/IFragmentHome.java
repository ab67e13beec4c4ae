/*
 * Callback contract for a home screen: its presenter hands it each loaded list of expert studios,
 * open classes, ticket reminders, technologies, discussion posts, videos or meetings, each with an
 * int total, and it reports a studio load failure with an int code.
 */
package com.mivator.jiujiugk.ui.home;

import com.mivator.jiujiugk.bean.ModelExpertStudio;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.bean.ModelTicket;
import com.mivator.jiujiugk.bean.ModelVideo;

import java.util.ArrayList;

public interface IFragmentHome {

    void setListExpertStudio(ArrayList<ModelExpertStudio> studios, int total);

    void setListClass(ArrayList<ModelOpenClass> classes, int total);

    void setListRemind(ArrayList<ModelTicket> tickets, int total);

    void setListTech(ArrayList<ModelTechnology> techs, int total);

    void setListPost(ArrayList<ModelMedicalDiscuss> discusses, int total);

    void setListVideo(ArrayList<ModelVideo> videos, int total);

    void setListMeeting(ArrayList<ModelMeeting> meetings, int total);

    void onLoadExpertStudioFail(int oper);


}
