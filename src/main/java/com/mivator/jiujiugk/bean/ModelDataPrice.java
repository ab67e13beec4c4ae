/*
 * Holds the list of selectable service prices; each nested entry carries one whole-number price.
 */
package com.mivator.jiujiugk.bean;

import java.util.List;

/**
 * 可选的服务费（user/doctorPriceList、user/expertPriceList）
 */
public class ModelDataPrice {
    private List<ModelPrice> items;

    public List<ModelPrice> getItems() {
        return items;
    }

    public static class ModelPrice {
        private int price;

        public int getPrice() {
            return price;
        }
    }
}
