/*
 * Converts objects to and from org.json text by reflection over public fields. toJsonObj walks
 * each public field and writes lists as the string form of a nested JSON array; jsonFromObject and
 * jsonFromArrayList wrap it and return an empty string on null, empty or failing input. The two
 * mapJson overloads go the other way: the array form maps each element and drops failures. The
 * object form hands classes that extend JSONConvertible to that class; otherwise it instantiates
 * the target and fills fields found by getFiled. Conversion errors are caught and logged or
 * printed, not rethrown.
 */
package com.ixvero.android.Models.Service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ixvero.android.Models.DictRestaurantInfo;
import com.ixvero.android.Models.Restaurant.RestaurantInfo;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JSONConverter {

    /**
     * Returns an empty string for a null or empty list, and also when any element fails, since
     * every Throwable is swallowed and jsonArr keeps its initial value.
     */
    static <T> String jsonFromArrayList(ArrayList<T> arrayList) {
        if(arrayList == null || arrayList.size() == 0) return "";
        String jsonArr = "";

        try {
            JSONArray jsonArray = new JSONArray();
            int arrSize = arrayList.size();
            for(int i=0; i< arrSize; i++){
                jsonArray.put(toJsonObj(arrayList.get(i)));
            }
            jsonArr = jsonArray.toString();

        }catch (Throwable e){

        }
        return jsonArr;
    }

    static <T> String jsonFromObject(T object) {
        if(object == null) return "";
        String json = "";

        try {
            json = toJsonObj(object).toString();

        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * getFields yields public fields only, inherited ones included, so private fields are never
     * written; returns null for a class with no public fields.
     */
    static <T> JSONObject toJsonObj(T object) throws IllegalAccessException, JSONException {
        Field[] fields = object.getClass().getFields();
        if(fields == null || fields.length == 0) return null;

        JSONObject jsonObject = new JSONObject();

        for(Field field: fields){
            Class classz = field.getType();
            String name = field.getName();

            if(classz.equals(ArrayList.class)){

                ArrayList arrayList = (ArrayList)field.get(object);
                if(arrayList == null) continue;
                int arrSize = arrayList.size();
                JSONArray jsonArray = new JSONArray();
                for(int i=0; i< arrSize; i++){
                    if(arrayList.get(i) != null)
                        jsonArray.put(toJsonObj(arrayList.get(i)));
                }
                // The list goes in as a string holding the array's JSON text, e.g.
                // "items":"[{...}]", not as a nested array; mapJson reads it back with getString
                // and parses it again. Null elements are left out.
                jsonObject.put(name, jsonArray.toString());
            }else{

                field.get(object);
                // org.json removes the key when the value is null, so null fields are absent from
                // the output.
                jsonObject.put(name, field.get(object));
            }
        }


        return jsonObject;
    }

    /**
     * Never returns null: elements that throw while mapping are logged and skipped, and null
     * results are not added, so the list can be shorter than the input.
     */
    @NonNull
    static <T> ArrayList<T> mapJson(Class<T> classz, JSONArray jsonArray){
        ArrayList<T> arrayList = new ArrayList<>();

        for(int i=0; i < jsonArray.length(); i++){

            try{
                T item = mapJson(classz, jsonArray.getJSONObject(i));
                if(item != null) arrayList.add(item);

            }catch (OutOfMemoryError | Exception e){
                Log.e("ServiceHost", "Failed to create object from JSON.");
            }
        }

        return arrayList;
    }

    /**
     * Returns null when instantiation fails, because each field set then fails and is logged. Keys
     * with no matching public field, JSON null values and field types outside the handled list are
     * skipped, leaving the field's default.
     */
    @Nullable
    static <T> T mapJson(Class<T> classz, JSONObject jsonObject){

        // Classes that extend JSONConvertible use its rules instead: declared fields, private ones
        // included, and string cleanup.
        if(JSONConvertible.class.isAssignableFrom(classz)) return JSONConvertible.fromJSONObject(classz, jsonObject);

        T object = null;
        try {
            object = classz.newInstance();
        }catch (Exception e){}

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()){
            try{
                String jsonKey = iterator.next();
                Field filed = getFiled(classz, jsonKey);
                // JSON null is skipped here, so the field keeps whatever the no-argument
                // constructor set.
                if(filed == null || jsonObject.isNull(jsonKey)) continue;

                if(filed.getType().equals(int.class)) {
                    filed.setInt(object, jsonObject.getInt(jsonKey));
                }else if(filed.getType().equals(String.class)){

                    filed.set(object, jsonObject.getString(jsonKey));

                }else if(filed.getType().equals(Boolean.class)){
                    // Only the boxed Boolean type is matched; a primitive boolean field falls
                    // through and is never set.
                    filed.set(object, jsonObject.getBoolean(jsonKey));

                }else if(filed.getType().equals(double.class)){

                    filed.set(object, jsonObject.getDouble(jsonKey));
                }else if(filed.getType().equals(long.class)){
                    filed.set(object, jsonObject.getLong(jsonKey));
                }else if(filed.getType().equals(ArrayList.class)){

                    // Element type comes from the field's generic parameter
                    ArrayList list = mapJson((Class<?>) ((ParameterizedType) filed.getGenericType()).getActualTypeArguments()[0], new JSONArray(jsonObject.getString(jsonKey)));
                    // The value above is parsed through getString, which returns the text of
                    // either a nested array or a string-encoded one, so both input forms work; a
                    // type argument that is not a plain Class fails the cast, and the key is
                    // logged and skipped.
                    if(list != null) filed.set(object, list);
                    
                }else if(filed.getType().equals(DictRestaurantInfo.class)){

                    // Nested objects go back through mapJson, so they also get the JSONConvertible
                    // hand-off when their class extends it.
                    filed.set(object, mapJson(DictRestaurantInfo.class, new JSONObject(jsonObject.getString(jsonKey))));


                }else if(filed.getType().equals(RestaurantInfo.class)){

                    filed.set(object, mapJson(RestaurantInfo.class, new JSONObject(jsonObject.getString(jsonKey))));
                }

            }catch (OutOfMemoryError | Exception e){
                Log.e("ServiceHost", "Failed to create object from JSON.");
            }
        }

        return object;
    }

    /**
     * Matches a key to a public field by its Java name first, then by a JSONMapper jsonName; the
     * first match in getFields order wins, and any reflection error returns null, which skips the
     * key.
     */
    private static <T> Field getFiled(Class<T> classz, String key){
        try {
            Field[] fields = classz.getFields();
            for(Field field: fields){
                if(key.equals(field.getName())) return field;

                JSONMapper jsonMapper = field.getAnnotation(JSONMapper.class);
                if(jsonMapper != null && key.equals(jsonMapper.jsonName())) return field;
            }

            return null;
        }catch(IncompatibleClassChangeError e){
            return null;

        }catch (Exception e){
            return null;
        }
    }
}
