/*
 * Binds a list of ModelBankCard to item_bank_card rows in a RecyclerView. Each row shows bank
 * name, card type and card number, with a background chosen from the card's color code. Taps on a
 * row or on its delete icon are passed, with the row position, to an OnBankCardClickListener given
 * through setOnBankCardClickListener. The adapter keeps the list reference it is given, so the
 * owner changes that list and notifies the adapter.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelBankCard;

import java.util.ArrayList;

class AdapterBankCard extends RecyclerView.Adapter<AdapterBankCard.CardViewHolder> {
    private ArrayList<ModelBankCard> mList;
    private Context mContext;
    private OnBankCardClickListener mListener;

    /**
     * The listener is not part of the constructor; until it is set, taps do nothing.
     */
    public AdapterBankCard(ArrayList<ModelBankCard> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bank_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        ModelBankCard bankCard = mList.get(position);

        holder.tvBankName.setText(bankCard.getBank_name());
        holder.tvCardType.setText(bankCard.getCard_type());
        holder.tvCardNum.setText(bankCard.getCard_number());

        // Codes 0, 1 and 2 select blue, red and green. Any other value sets no background, so a
        // recycled holder keeps the one from its previous card.
        if(bankCard.getCard_color() == 0) {
            holder.rlBankCard.setBackgroundResource(R.drawable.bg_bank_card_blue);
        } else if(bankCard.getCard_color() == 1) {
            holder.rlBankCard.setBackgroundResource(R.drawable.bg_bank_card_red);
        } else if(bankCard.getCard_color() == 2) {
            holder.rlBankCard.setBackgroundResource(R.drawable.bg_bank_card_green);
        }

        // Listeners are set again on every bind and capture the position passed to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check turns taps into no-ops until a listener is set.
                if(mListener != null) {
                    mListener.onBankCardClick(position);
                }
            }
        });

        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onDelClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return mList == null ? 0 : mList.size();
    }


    /**
     * Looks up the row's views once, so each bind only sets their content.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlBankCard;
        TextView tvBankName;
        TextView tvCardType;
        TextView tvCardNum;
        ImageView ivDel;

        CardViewHolder(View itemView) {
            super(itemView);

            rlBankCard = (RelativeLayout) itemView.findViewById(R.id.rl_bank_card);
            tvBankName = (TextView) itemView.findViewById(R.id.tv_bank_name);
            tvCardType = (TextView) itemView.findViewById(R.id.tv_card_type);
            tvCardNum = (TextView) itemView.findViewById(R.id.tv_card_num);
            ivDel = (ImageView) itemView.findViewById(R.id.iv_del);
        }
    }

    /**
     * Both callbacks receive the adapter position of the tapped row.
     */
    interface OnBankCardClickListener {
        void onBankCardClick(int position);
        void onDelClick(int position);
    }

    void setOnBankCardClickListener(OnBankCardClickListener listener) {
        mListener = listener;
    }
}
