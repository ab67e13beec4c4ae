/*
 * Represents one selectable payment option as an observable data-binding source. Each @Bindable
 * getter gets a generated BR id, and every setter except setId calls notifyPropertyChanged with
 * that id so bound views re-read the value.
 */
package com.mivator.jiujiugk.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.mivator.jiujiugk.BR;

public class ModelPaymentType extends BaseObservable{
    boolean selected;
    int payment_id;
    String title_name;
    String payment_money;
    int is_apply;

    /**
     * Assigns fields directly without notifying; selected starts false.
     */
    public ModelPaymentType(int id,String title,String payment_money,int is_apply){
        this.payment_id=id;
        this.title_name=title;
        this.payment_money=payment_money;
        this.is_apply=is_apply;
    }
    public int getId() {
        return payment_id;
    }

    public void setId(int id) {
        this.payment_id = id;
    }

    @Bindable
    public String getTitle_name() {
        return title_name;
    }

    public void setTitle_name(String title_name) {
        this.title_name = title_name;
        // Each setter notifies even when the value is unchanged.
        notifyPropertyChanged(BR.title_name);
    }

    @Bindable
    public String getPayment_money() {
        return payment_money;
    }

    public void setPayment_money(String payment_money) {
        this.payment_money = payment_money;
        notifyPropertyChanged(BR.payment_money);
    }

    @Bindable
    public int getIs_apply() {
        return is_apply;
    }

    public void setIs_apply(int is_apply) {
        this.is_apply = is_apply;
        notifyPropertyChanged(BR.is_apply);
    }

    @Bindable
    public boolean isSelected() {
        return selected;
    }

    /**
     * BR.selected is generated from the isSelected getter name, with the is prefix dropped.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyPropertyChanged(BR.selected);
    }
}
