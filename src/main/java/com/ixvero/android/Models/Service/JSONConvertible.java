/*
 * Base for model classes whose JSON keys fill their own declared fields, private ones included,
 * through setAccessible. fromJSONObject instantiates the class, looks up each key with getField by
 * field name or JSONMapper name, and converts the value according to the field's type. It recurses
 * for nested restaurant objects and, through the private mapJson, for list elements. JSONConverter
 * hands classes that extend this one to fromJSONObject, and failures for a single key are logged
 * and skipped.
 */
package com.ixvero.android.Models.Service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.DictRestaurantInfo;
import com.ixvero.android.Models.Restaurant.RestaurantInfo;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONConvertible {

    @Nullable
    static <T> T fromJSONObject(Class<T> classz, JSONObject jsonObject){
        T object = null;
        try {
            object = classz.newInstance();
        }catch (Exception e){
            Log.e("JSONConvertible", "Unable to create instance of JSONConvertible object. Ensure default constructor is public. Exiting program.");
            e.printStackTrace();
            // A class that cannot be built through a public no-argument constructor ends the whole
            // process instead of returning null, so the value returned below is never null.
            System.exit(1);
        }


        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()){
            try{
                String jsonKey = iterator.next();
                Field filed = getField(classz, jsonKey);
                if(filed == null) continue;

                // getDeclaredFields includes private fields, which cannot be read or written
                // without this call.
                filed.setAccessible(true);

                // This path has no isNull check: a JSON null for an int, double or long field
                // makes the getter throw, which is logged and leaves the default value.
                if(filed.getType().equals(int.class)) {
                    filed.setInt(object, jsonObject.getInt(jsonKey));
                }else if(filed.getType().equals(String.class)){
                    String value = jsonObject.getString(jsonKey);
                    // A JSON null read through getString arrives as the text null, so that text
                    // and any value ViewHelper.isEmpty accepts are stored as an empty string,
                    // never as null.
                    if(ViewHelper.isEmpty(value) || value.equals("null")) value = "";
                    filed.set(object, value);

                }else if(filed.getType().equals(Boolean.class)){
                    filed.set(object, jsonObject.getBoolean(jsonKey));

                }else if(filed.getType().equals(double.class)){

                    filed.set(object, jsonObject.getDouble(jsonKey));
                }else if(filed.getType().equals(long.class)){
                    filed.set(object, jsonObject.getLong(jsonKey));
                }else if(filed.getType().equals(ArrayList.class)){

                    // List elements are built with fromJSONObject directly, so element classes are
                    // filled by these declared-field rules whether or not they extend
                    // JSONConvertible.
                    ArrayList list = mapJson((Class<?>) ((ParameterizedType) filed.getGenericType()).getActualTypeArguments()[0], new JSONArray(jsonObject.getString(jsonKey)));
                    if(list != null) filed.set(object, list);

                }else if(filed.getType().equals(DictRestaurantInfo.class)){

                    filed.set(object, fromJSONObject(DictRestaurantInfo.class, new JSONObject(jsonObject.getString(jsonKey))));


                }else if(filed.getType().equals(RestaurantInfo.class)){

                    filed.set(object, fromJSONObject(RestaurantInfo.class, new JSONObject(jsonObject.getString(jsonKey))));
                }

            }catch (OutOfMemoryError|Exception e){
                Log.e("ServiceHost", "Failed to create object from JSON." + e.getMessage());
            }
        }

        return object;
    }

    /**
     * Searches only fields declared on classz itself, so inherited fields are never matched; a
     * name match wins over an annotation match, and errors return null.
     */
    private static <T> Field getField(Class<T> classz, String key){
        try {
            Field[] fields = classz.getDeclaredFields();
            for(Field field: fields){
                if(key.equals(field.getName())) return field;

                JSONMapper jsonMapper = field.getAnnotation(JSONMapper.class);
                if(jsonMapper != null && key.equals(jsonMapper.jsonName())) return field;
            }

            return null;
        }catch(IncompatibleClassChangeError|Exception e){
            return null;
        }
    }
    
    /**
     * Each failing element is logged and skipped; the elements that are added are non-null because
     * fromJSONObject exits when construction fails.
     */
    @NonNull
    private static <T> ArrayList<T> mapJson(Class<T> classz, JSONArray jsonArray){
        ArrayList<T> arrayList = new ArrayList<>();

        for(int i=0; i < jsonArray.length(); i++){

            try{
                arrayList.add(fromJSONObject(classz, jsonArray.getJSONObject(i)));

            }catch (OutOfMemoryError | Exception e){
                Log.e("ServiceHost", "Failed to create object from JSON.");
            }
        }

        return arrayList;
    }


}
