/*
 * Builds the six-entry menu of joint registration sections (basic info, diagnosis, surgery info,
 * prosthesis info, systemic and surgical complications), each with an icon, a title and a status
 * banner. The position indexes the parallel images and titles arrays and picks which status code
 * and URL to read from the ModelMedicaItemStatu; the URL is stored as the row view's tag. The
 * section's status code, together with whether CommonField.user is a joint reviewer, decides the
 * banner text, its colour and whether an action link appears. Each call to getView inflates a
 * fresh row.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;

public class AdapterJointMenu extends BaseAdapter {
    protected Context mContext;
    /**
     * Supplies a status code and a URL for each section and is read on every getView call, so it
     * must not be null.
     */
    private ActivityJointMenu.ModelMedicaItemStatu status;
    protected LayoutInflater mInfalter;
    protected OnLastItemVisibleListener lastItemVisibleListtener;
    /**
     * images and titles are parallel arrays: index i gives the icon and title of section i, and
     * images.length sets the item count to six.
     */
    private final int[] images =
            new int[] {
                    R.mipmap.joint_menu1, R.mipmap.joint_menu2, R.mipmap.joint_menu3,
                    R.mipmap.joint_menu4, R.mipmap.joint_menu5, R.mipmap.joint_menu5
            };
    private final String[] titles = new String[] {"基本信息", "诊断", "手术信息", "假体信息", "系统并发症", "手术并发症"};
    /**
     * ARGB colours with 0x99 alpha, so the banner is about 60% opaque: green for incomplete or
     * pending sections, red for rejected ones.
     */
    private final int colorGreen = 0x992EC960;
    private final int colorRed = 0x99FF3030;

    public AdapterJointMenu(Context mContext, ActivityJointMenu.ModelMedicaItemStatu status) {
        this.mContext = mContext;
        mInfalter =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.status = status;
    }

    public void setOnLastItemListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListtener = listener;
    }


    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing object, so this always returns null and callers work from the
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInfalter.inflate(R.layout.item_joint_menu, null);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
        View dividerLeft = view.findViewById(R.id.dividerLeft);
        View dividerRight = view.findViewById(R.id.dividerRight);
        View linearLayout1 = view.findViewById(R.id.linearLayout1);
        imageView1.setImageResource(images[position]);
        textView1.setText(titles[position]);

        // Dividers show only at positions 1 and 4, where position + 2 is 3 or 6; at position 0 the
        // sum is 2 and fails the modulo test.
        if ((position + 2) % 3 == 0 && (position + 2) / 3 > 0) {
            dividerLeft.setVisibility(View.VISIBLE);
            dividerRight.setVisibility(View.VISIBLE);
        } else {
            dividerLeft.setVisibility(View.INVISIBLE);
            dividerRight.setVisibility(View.INVISIBLE);
        }

        // 0 is only a starting value; each of positions 0 to 5 has a case below, so it is always
        // replaced for the six items.
        int itemStatus = 0;
        switch (position) {
            case 0:
                itemStatus = status.getStatus_userinfo();
                view.setTag(status.getUrl_userinfo());
                break;
            case 1:
                itemStatus = status.getStatus_diagnose();
                view.setTag(status.getUrl_diagnose());
                break;
            case 2:
                itemStatus = status.getStatus_operation();
                view.setTag(status.getUrl_operation());
                break;
            case 3:
                itemStatus = status.getStatus_prosthesis();
                view.setTag(status.getUrl_prosthesis());
                break;
            case 4:
                itemStatus = status.getStatus_complication();
                view.setTag(status.getUrl_complication());
                break;
            case 5:
                itemStatus = status.getStatus_operation_complication();
                view.setTag(status.getUrl_operation_complication());
                break;
            default:
                break;
        }
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);
        // setPaintFlags replaces all paint flags with just the underline flag, so the action link
        // is drawn underlined.
        textView3.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Codes other than 0 to 3 match no case and leave the banner views as the layout inflated
        // them.
        switch (itemStatus) {
            case 0:
                textView2.setVisibility(View.VISIBLE);
                textView2.setText("未完善");
                linearLayout1.setVisibility(View.VISIBLE);
                //浅绿色-未完善
                linearLayout1.setBackgroundColor(colorGreen);
                // Only non-reviewers (flag 0) get the 修改 (edit) link on an incomplete section;
                // reviewers see just the banner.
                if (CommonField.user.getIs_joint_reviewer() == 0) {
                    textView3.setVisibility(View.VISIBLE);
                    textView3.setText("修改");
                } else {
                    textView3.setVisibility(View.GONE);
                }
                break;
            case 1:
                textView3.setVisibility(View.GONE);
                // A section awaiting review shows its 待审核 (pending review) banner only to
                // reviewers (flag 1); for anyone else the whole banner is hidden.
                if (1 == CommonField.user.getIs_joint_reviewer()) {
                    textView2.setVisibility(View.VISIBLE);
                    textView2.setText("待审核");
                    linearLayout1.setVisibility(View.VISIBLE);
                    //浅绿色-已完善，待审核
                    linearLayout1.setBackgroundColor(colorGreen);
                } else {
                    textView2.setVisibility(View.GONE);
                    linearLayout1.setVisibility(View.GONE);
                }
                break;
            case 2:
                textView3.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                linearLayout1.setVisibility(View.GONE);
                //不显示提示
                break;
            case 3:
                textView2.setVisibility(View.VISIBLE);
                textView2.setText("审核未通过");
                linearLayout1.setVisibility(View.VISIBLE);
                //浅红色-审核未通过
                linearLayout1.setBackgroundColor(colorRed);
                // On a rejected section (审核未通过), non-reviewers get the 继续添加 (continue adding)
                // link, and reviewers see only the red banner.
                if (CommonField.user.getIs_joint_reviewer() == 0) {
                    textView3.setVisibility(View.VISIBLE);
                    textView3.setText("继续添加");
                } else {
                    textView3.setVisibility(View.GONE);
                }
                break;
        }
        return view;
    }

    public interface OnLastItemVisibleListener {
        void onLastShow();
    }
}
