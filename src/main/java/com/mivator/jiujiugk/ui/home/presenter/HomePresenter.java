/*
 * Fetches each section of the home screen from the server and hands the parsed lists to the
 * IFragmentHome view given to the constructor. Every load method builds a fresh SimpleTextRequest
 * and names its route in one of two ways: in a URL parameter map under the "r" key for get, or as
 * a plain string for execute. On success it parses the body with ModelItems.fromJson into that
 * section's model type. A result with items goes to the matching view setter along with its count;
 * otherwise the setter receives null and 0. The methods share only the view reference, and each
 * answer arrives through its own callback.
 */
package com.mivator.jiujiugk.ui.home.presenter;

import com.mivator.jiujiugk.bean.ModelExpertStudio;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.bean.ModelTicket;
import com.mivator.jiujiugk.bean.ModelVideo;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.home.IFragmentHome;

import java.util.HashMap;

public class HomePresenter {

    /**
     * Receives every result and is the only state the methods share; it is set once in the
     * constructor and is never checked for null before a callback uses it.
     */
    private IFragmentHome fragmentHome;

    public HomePresenter(IFragmentHome fragmentHome) {
        this.fragmentHome = fragmentHome;
    }

    /**
     * 加载专家工作室列表
     *
     * @param page 页码
     */
    public void loadExpertStudio(int page) {
        // The route travels as the "r" URL parameter, kept apart from the query map below that
        // carries the page number.
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudio/userroomlist");

        HashMap<String, String> params = new HashMap<>();
        // The page number is turned into text by concatenation, so page 2 is sent as "2".
        params.put("page", "" + page);

        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // Failure here goes to a dedicated fail method rather than an empty list; a
                // failure with no decoded body is reported as error code 0.
                fragmentHome.onLoadExpertStudioFail(encode == null ? 0 : encode.getError());
            }

            @Override
            public void onResultSuccess(String result) {
                ModelItems<ModelExpertStudio> modelResult = ModelItems.fromJson(result, ModelExpertStudio.class);
                // Both the parse result and its items must be non-null; a body that fails to parse
                // or has no items list reaches the view as (null, 0).
                if (modelResult != null && modelResult.getItems() != null) {
                    fragmentHome.setListExpertStudio(modelResult.getItems(), modelResult.getCount());
                } else {
                    fragmentHome.setListExpertStudio(null, 0);
                }
            }
        });
    }


    public void loadRemind() {
        // Unlike the expert studio call, the route is passed straight to execute and no parameters
        // are sent.
        new SimpleTextRequest().execute("newfeaturedfirst/remind", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // A failed request is reported to the view exactly like an empty result.
                fragmentHome.setListRemind(null, 0);
            }

            @Override
            public void onResultSuccess(String result) {
                ModelItems<ModelTicket> modelResult = ModelItems.fromJson(result, ModelTicket.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    fragmentHome.setListRemind(modelResult.getItems(), modelResult.getCount());
                } else {
                    fragmentHome.setListRemind(null, 0);
                }
            }
        });
    }

    public void loadPost() {
        new SimpleTextRequest().execute("newfeaturedfirst/recommendroom", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                fragmentHome.setListPost(null, 0);
            }

            @Override
            public void onResultSuccess(String result) {
                ModelItems<ModelMedicalDiscuss> modelResult = ModelItems.fromJson(result, ModelMedicalDiscuss.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    fragmentHome.setListPost(modelResult.getItems(), modelResult.getCount());
                } else {
                    fragmentHome.setListPost(null, 0);
                }
            }
        });
    }

    public void loadVideoData() {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "three_Four_Homepage/video");

        new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
            // Failure is ignored: unlike the other sections, the view gets no call at all when the
            // video request fails.
            @Override
            public void onResultFail(ModelJsonEncode encode) {
            }

            @Override
            public void onResultSuccess(String result) {
                ModelItems<ModelVideo> modelResult = ModelItems.fromJson(result, ModelVideo.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    fragmentHome.setListVideo(modelResult.getItems(), modelResult.getCount());
                } else {
                    fragmentHome.setListVideo(null, 0);
                }
            }
        });
    }

    public void loadOpenClass() {
        // Same pattern as the other sections, with the open class route and model; failure and
        // empty results both give (null, 0).
        new SimpleTextRequest().execute("three_Four_Homepage/gkk", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                fragmentHome.setListClass(null, 0);
            }

            @Override
            public void onResultSuccess(String result) {
                ModelItems<ModelOpenClass> modelResult = ModelItems.fromJson(result, ModelOpenClass.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    fragmentHome.setListClass(modelResult.getItems(), modelResult.getCount());
                } else {
                    fragmentHome.setListClass(null, 0);
                }
            }
        });
    }

    /**
     * 加载 技术部分
     */
    public void loadTech() {
        // Fetches the technology section; its results go to setListTech through the same null
        // checks as the other sections.
        new SimpleTextRequest().execute("newfeaturedfirst/recommendjsb", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                fragmentHome.setListTech(null, 0);
            }

            @Override
            public void onResultSuccess(String result) {
                ModelItems<ModelTechnology> modelResult = ModelItems.fromJson(result, ModelTechnology.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    fragmentHome.setListTech(modelResult.getItems(), modelResult.getCount());
                } else {
                    fragmentHome.setListTech(null, 0);
                }
            }
        });
    }

    public void loadMeeting() {
        // Fetches the meeting section, mapped to ModelMeeting, with failure and an empty body both
        // reported as (null, 0).
        new SimpleTextRequest().execute("newfeaturedfirst/recommendmeeting", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                fragmentHome.setListMeeting(null, 0);
            }

            @Override
            public void onResultSuccess(String result) {
                ModelItems<ModelMeeting> modelResult = ModelItems.fromJson(result, ModelMeeting.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    fragmentHome.setListMeeting(modelResult.getItems(), modelResult.getCount());
                } else {
                    fragmentHome.setListMeeting(null, 0);
                }
            }
        });
    }
}
