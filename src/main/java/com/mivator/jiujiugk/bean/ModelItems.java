/*
 * Parses one page of a list response into items of a class the caller gives, together with the
 * paging totals.
 */
package com.mivator.jiujiugk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 列表接口返回的一页：items 为本页数据，count 为总条数，page_count 为总页数
 */
public class ModelItems<T> {
    private ArrayList<T> items;
    private int count;
    private int page_count;

    /**
     * @return the page with its items as itemClass, or null when json is not such a page
     */
    public static <T> ModelItems<T> fromJson(String json, final Class<T> itemClass) {
        // Type erasure leaves T unknown at runtime, so this hand-built ParameterizedType tells
        // Gson the full ModelItems<itemClass> type.
        Type type = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{itemClass};
            }

            @Override
            public Type getRawType() {
                return ModelItems.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
        try {
            ModelItems<T> items = new Gson().fromJson(json, type);
            // A page with no items key still yields an object, and an empty list replaces its null
            // items so callers can iterate without a null check.
            if (items != null && items.items == null) {
                items.items = new ArrayList<T>();
            }
            return items;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public int getPageCount() {
        return page_count;
    }
}
