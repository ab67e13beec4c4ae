/*
 * Runs a points-funded prize wheel. loadData fetches the prize list, free-spin count, point
 * balance and spin cost, and setData turns these into the start button label and the counters. A
 * tap on start picks the winning slot up front with getLuckyNum, spins the LuckyPanView, and a
 * Timer stops it after two seconds. The wheel's stop listener posts the landed prize to mHanlder,
 * which shows the win or lose panel and reports the result through submitPrize, whose reply
 * refreshes the balance. The shared isRuning flag blocks a second spin, the record screen and a
 * stale resume while a spin is in flight.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPrize;
import com.mivator.jiujiugk.bean.ModelWinningInfo;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyAnimationUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.LuckyPanView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 幸运大转盘
 */
public class ActivityLuckDraw extends BaseActivity implements View.OnClickListener {
    private LuckyPanView mLuckyPan;
    private Button btn_start;
    private TextView mtv_winPrizeName;

    private TextView mtv_curIntegral, mtv_freeCount;
    private LinearLayout mll_win, mll_lose;
    private RelativeLayout mrl_dec;
    /**
     * Free spins left, set from the server's counts field and decremented locally on each free
     * spin.
     */
    private int mcount;
    private boolean isRuning;
    /**
     * Server-supplied scale for the probability draw; getLuckyNum falls back to 10000 when this is
     * 0 or less.
     */
    private int mBaseNum;
    /**
     * Records whether the current spin used a free chance, so submitPrize posts to prize/free
     * instead of prize/spend.
     */
    private boolean isFree;
    private int mCurrentIntegral;
    /**
     * Points one paid spin costs, compared with mCurrentIntegral to allow or refuse a paid spin.
     */
    private int mSpend;

    private ArrayList<ModelPrize> mPrizes;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_WIN = 1;
    private static final int STATE_LOSE = 2;
    /**
     * Index of the prize named 谢谢参与, returned when the random draw falls past every cumulative
     * threshold.
     */
    private int defaultPrize;

    /**
     * Receives the landed prize from the wheel's stop listener: what 0 means a prize with a
     * non-zero goods_id was hit, and what 1 means a slot with goods_id 0.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            final ModelPrize prize = (ModelPrize) msg.obj;
            switch (msg.what) {
                case 0:
                    mtv_winPrizeName.setText(prize.getName());
                    showBottomView(STATE_WIN);
                    isRuning = false;
                    setData();
                    // A win is reported with status 1 and a blank with status 0, the codes the
                    // record screen shows as 未发放 and 未中奖.
                    submitPrize(prize.getGoods_id(), STATE_WIN);
                    break;
                case 1:
                    showBottomView(STATE_LOSE);
                    isRuning = false;
                    setData();
                    submitPrize(prize.getGoods_id(), STATE_NORMAL);
                    break;


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luck_draw);
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A spin still marked running on resume means its result was never handled here, so the
        // state is reset and the prize info is fetched again.
        if (isRuning) {
            CommonMethod.showToast(mContext, "数据异常，请重新抽奖");
            isRuning = false;
            setData();
            loadData();
        }
        // Hands the loaded prize list back to the wheel on every resume.
        if (mPrizes != null && mPrizes.size() > 0) {
            mLuckyPan.setPrize(mPrizes);
        }
    }

    private void initView() {
        CommonMethod.umengStatistics(mContext, "click_luckdraw", null);
        mcount = 0;
        isRuning = false;
        isFree = false;
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        mtv_curIntegral = (TextView) findViewById(R.id.tv_cur_integral);
        mtv_freeCount = (TextView) findViewById(R.id.tv_cur_free_content);
        mll_win = (LinearLayout) findViewById(R.id.ll_win);
        mll_lose = (LinearLayout) findViewById(R.id.ll_lose);
        mrl_dec = (RelativeLayout) findViewById(R.id.rl_dec);
        mtv_winPrizeName = (TextView) findViewById(R.id.tv_prize_name);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        mLuckyPan = (LuckyPanView) findViewById(R.id.lp_luckDraw);
        // The wheel reports the slot index it stopped on and that index is looked up in mPrizes,
        // so the wheel's slots must follow the list order.
        mLuckyPan.setOnStopListener(new LuckyPanView.OnStopListener() {
            @Override
            public void onStop(int stopPosition) {
                isRuning = false;
                ModelPrize prize = mPrizes.get(stopPosition);
                // The result goes through the Handler, so the panel, button and submit work runs
                // in handleMessage rather than inside this callback.
                Message msg = new Message();
                if (prize.getGoods_id() != 0) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                msg.obj = prize;
                mHanlder.sendMessage(msg);
            }
        });

    }

    private void loadData() {
        String url = "prize/info";
        new SimpleTextRequest().execute(url, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                mLuckyPan.drawText("加载奖品信息失败");
            }

            @Override
            public void onResultSuccess(String result) {
                // The reply fills the counters used by setData and getLuckyNum; the prize list is
                // only replaced when it is non-empty, so a reply without prizes keeps the previous
                // list, which is null on the first load.
                ModelPrizeInfo info = new Gson().fromJson(result, ModelPrizeInfo.class);
                mcount = info.counts;
                mBaseNum = info.jishu;
                mCurrentIntegral = info.integral;
                mSpend = info.spend;
                if (info.date != null && info.date.size() > 0) {
                    mPrizes = info.date;
                    mLuckyPan.setPrize(mPrizes);
                }
                setData();
                // Optional rules text from the server is rendered as HTML into the description
                // area.
                if (!TextUtils.isEmpty(info.text)) {
                    TextView tv_dec = (TextView) findViewById(R.id.tv_dec);
                    tv_dec.setText(Html.fromHtml(info.text));
                }
            }
        });
    }

    /**
     * Label priority: a running spin first, then free spins, then whether the balance covers
     * mSpend. For example mcount 0, balance 80 and spend 100 gives 积分不足 and disables the button.
     */
    private void setData() {

        if (isRuning) {
            btn_start.setText("正在抽奖...");
        } else {
            if (mcount > 0) {
                btn_start.setText("开 始 抽 奖(免费)");
            } else if (mCurrentIntegral >= mSpend) {
                btn_start.setText("开 始 抽 奖(-" + mSpend + "积分)");
            } else {
                btn_start.setText("积分不足");
                btn_start.setEnabled(false);
            }
        }
        mtv_freeCount.setText("" + mcount);
        mtv_curIntegral.setText("" + mCurrentIntegral);

    }

    private void showBottomView(int state) {
        switch (state) {
            // Animates out whichever result panel is visible, and when that animation ends hides
            // both panels and animates the description block back in; if neither panel is visible,
            // no animation starts and nothing changes.
            case STATE_NORMAL:
                //隐藏抽奖结果
                Animation animation = MyAnimationUtils.moveAnimation(0.0f, 1.0f, 0.0f, 0.0f, 300, null);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mll_win.setVisibility(View.GONE);
                        mll_lose.setVisibility(View.GONE);
                        mrl_dec.startAnimation(MyAnimationUtils.moveAnimation(0.0f, 0.0f, 2.0f, 0.0f, 300, null));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                if (mll_lose.getVisibility() == View.VISIBLE) {
                    mll_lose.startAnimation(animation);
                } else if (mll_win.getVisibility() == View.VISIBLE) {
                    mll_win.startAnimation(animation);
                }
                break;
            case STATE_WIN:
                //中奖显示
                mll_win.setVisibility(View.VISIBLE);
                mll_lose.setVisibility(View.GONE);
                mll_win.startAnimation(MyAnimationUtils.zoomAnimation(1.0f, 1.0f, 0f, 1f, 500, null));
                break;
            case STATE_LOSE:
                //没有中奖
                mll_win.setVisibility(View.GONE);
                mll_lose.setVisibility(View.VISIBLE);
                mll_lose.startAnimation(MyAnimationUtils.zoomAnimation(1.0f, 1.0f, 0f, 1f, 500, null));
                break;
        }
    }


    @Override
    protected void initTitle() {
        setTitleCenterText("积分抽奖");
        setTitleRightText("抽奖记录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the record screen is refused during a spin so the spin's result is still
                // handled on this screen.
                if (!isRuning) {
                    startActivity(new Intent(mContext, ActivityLuckDrawRecord.class));
                } else {
                    CommonMethod.showToast(mContext, "正在抽奖，请稍后操作");
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                //判断用户是否登陆成功
                if (CommonMethod.checkUserAuth(mContext, true)) {
                    mll_win.setVisibility(View.GONE);
                    mll_lose.setVisibility(View.GONE);
                    //查看网络连接情况
                    if (CommonMethod.isNetworkConnections(mContext)) {
                        // The prize list never arrived, so a reload is started instead of a spin.
                        if (mPrizes == null) {
                            CommonMethod.showToast(mContext, "加载奖品信息失败");
                            loadData();
                        } else if (!isRuning) {
                            btn_start.setText("正在抽奖...");
                            //有免费次数
                            if (mcount > 0) {
                                isFree = true;
                                isRuning = true;
                                mLuckyPan.startLuckPan(getLuckyNum());
                                final Timer timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        mLuckyPan.stopLuckPan();
                                        timer.cancel();
                                    }
                                };
                                timer.schedule(timerTask, 2000);
                                // Only free spins are counted down locally; the point balance is
                                // updated from the submitPrize reply.
                                mcount--;
                            } else {
                                // A paid spin runs the same start and stop sequence with isFree
                                // false.
                                if (mCurrentIntegral >= mSpend) {
                                    isFree = false;
                                    isRuning = true;
                                    mLuckyPan.startLuckPan(getLuckyNum());
                                    final Timer timer = new Timer();
                                    TimerTask timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            mLuckyPan.stopLuckPan();
                                            timer.cancel();
                                        }
                                    };
                                    timer.schedule(timerTask, 2000);
                                } else {
                                    btn_start.setText("积分不足");
                                    btn_start.setEnabled(false);
                                }
                            }

                        } else {
                            CommonMethod.showToast(mContext, "正在抽奖...");
                        }
                    } else {
                        CommonMethod.showToast(mContext, getText(R.string.rc_network_exception));
                    }

                }
                break;
            case R.id.tv_ok:
                showBottomView(STATE_NORMAL);
                break;
        }
    }


    /**
     * Chooses the endpoint from isFree and posts user_id, goods_id and the status code; a parsed
     * success reply overwrites the local balance with its integral field, and either outcome
     * relabels the button through setData.
     */
    private void submitPrize(int goods_id, int isWinning) {
        String url = "";
        if (isFree) {
            url = "prize/free";
        } else {
            url = "prize/spend";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "" + CommonField.user.getUser_id());
        params.put("goods_id", "" + goods_id);
        params.put("status", "" + isWinning);

        new SimpleTextRequest().execute(url, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                setData();
            }

            @Override
            public void onResultSuccess(String result) {
                ModelPrizeInfo info = new Gson().fromJson(result, ModelPrizeInfo.class);
                if (info != null)
                    mCurrentIntegral = info.integral;
                setData();
            }
        });

    }


    /**
     * Picks a slot by cumulative probability: each of the first six prizes adds baseNum times its
     * probability to a running threshold, and the first threshold at or above a random seed in [0,
     * baseNum) wins. For example baseNum 10000 with probabilities 0.01 and 0.05 gives thresholds
     * 100 and 600, so a seed of 350 picks index 1. Six prizes are read, so the list needs at least
     * six entries.
     */
    private int getLuckyNum() {
        //设置默认奖品
        for (int i = 0; i < mPrizes.size(); i++) {
            if ("谢谢参与".equals(mPrizes.get(i).getName())) {
                defaultPrize = i;
                break;
            }
        }

        int baseNum = 10000;
        if (mBaseNum > 0)
            baseNum = mBaseNum;
        //根据概率计算出中奖率
        double seed = Math.random() * baseNum;
        double probability_1 = baseNum * mPrizes.get(0).getProbability();
        double probability_2 = baseNum * mPrizes.get(1).getProbability() + probability_1;
        double probability_3 = baseNum * mPrizes.get(2).getProbability() + probability_2;
        double probability_4 = baseNum * mPrizes.get(3).getProbability() + probability_3;
        double probability_5 = baseNum * mPrizes.get(4).getProbability() + probability_4;
        double probability_6 = baseNum * mPrizes.get(5).getProbability() + probability_5;

        int returnWears = 0;
        if (seed <= probability_1) {
            returnWears = 0;
        } else if (seed <= probability_2) {
            returnWears = 1;
        } else if (seed <= probability_3) {
            returnWears = 2;
        } else if (seed <= probability_4) {
            returnWears = 3;
        } else if (seed <= probability_5) {
            returnWears = 4;
        } else if (seed <= probability_6) {
            returnWears = 5;
        } else {
            returnWears = defaultPrize;//未落入任何奖项时返回默认奖品
        }
        return returnWears;
    }


    /**
     * Gson target for the prize/info and submit replies, mapped by field name: counts to free
     * spins, jishu to the probability scale, integral to the balance, spend to the spin cost, date
     * to the prize list and text to the HTML description.
     */
    private class ModelPrizeInfo {
        private int counts;
        private int jishu;
        private String text;
        private int integral;
        private int spend;
        private ArrayList<ModelPrize> date;
    }

    private class ModelWinningList {
        private ArrayList<ModelWinningInfo> date;
    }

}
