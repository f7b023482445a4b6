/*
 * Resolves Android resources by name at runtime instead of through R constants, using
 * Resources.getIdentifier against the package of the current context. Every lookup goes through
 * getContext, which prefers the foreground activity from ActivityCoreManager and falls back to the
 * global context. An unknown name gives id 0. The methods that then load a string, drawable or
 * color with that id throw Resources.NotFoundException.
 */
package com.xl.sdklibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.AppCoreManger;

import java.lang.reflect.Field;

public class ResourceUtils {

    /**
     * Type names accepted by getIdentifier; for example getIdentifier("btn_ok", "drawable", pkg)
     * finds R.drawable.btn_ok.
     */
    public static final String ATTR = "attr";
    public static final String LAYOUT = "layout";
    public static final String ID = "id";
    public static final String STRING = "string";
    public static final String DRAWABLE = "drawable";
    public static final String ARRAY = "array";
    public static final String STYLE = "style";
    public static final String COLOR = "color";
    public static final String STYLEABLE = "styleable";
    public static final String MIPMAP = "mipmap";
    public static final String DIMEN = "dimen";

    /**
     * volatile for the double-checked locking in getInstance. The instance holds no fields, since
     * the context is looked up again on every call.
     */
    private static volatile ResourceUtils instance = null;

    private ResourceUtils() {
    }

    public static ResourceUtils getInstance() {
        if (instance == null) {
            synchronized (ResourceUtils.class) {
                if (instance == null) {
                    instance = new ResourceUtils();
                }
            }
        }
        return instance;
    }


    public int getLayoutId(String layoutName) {
        // The package comes from the context, so only resources merged into that app's package are
        // found; a missing name returns 0.
        return getContext().getResources().getIdentifier(layoutName, LAYOUT, getContext().getPackageName());
    }

    public int getViewId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, ID, getContext().getPackageName());
    }

    public int getStringId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, STRING, getContext().getPackageName());
    }

    public String getString(String identifyName){
        return getContext().getString(getStringId(identifyName));
    }

    public String getStringAndFormat(String identifyName, String message){
        // The name must refer to a format string with one placeholder; for example "Paid %s" with
        // "10" gives "Paid 10".
        return getContext().getString(getStringId(identifyName), message);
    }

    public String getStringAndFormat(String identifyName, int messageId){
        // Here the int is passed as a format argument, not resolved as a resource: "Level %d" with
        // 3 gives "Level 3".
        return getContext().getString(getStringId(identifyName), messageId);
    }

    public int getDrawableId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, DRAWABLE, getContext().getPackageName());
    }

    public int getMipmapId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, MIPMAP, getContext().getPackageName());
    }

    public Drawable getDrawableByName(String identifyName) {
        return ContextCompat.getDrawable(getContext(), getDrawableId(identifyName));
    }

    public int getArrayId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, ARRAY, getContext().getPackageName());
    }

    public int getStyleId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, STYLE, getContext().getPackageName());
    }

    public int getColorId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, COLOR, getContext().getPackageName());
    }

    public int getDimenId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, DIMEN, getContext().getPackageName());
    }

    public int getColor(String identifyName) {
        return ContextCompat.getColor(getContext(), getColorId(identifyName));
    }

    /**
     * 只用于直接获取color.xml中的值
     */
    public int getColorValue(String identifyName) {
        int colorId = getContext().getResources().getIdentifier(identifyName, COLOR, getContext().getPackageName());
        return ContextCompat.getColor(getContext(), colorId);
    }


    public int getAttrId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, ATTR, getContext().getPackageName());
    }

    public int getStyleableId(String identifyName) {
        return getContext().getResources().getIdentifier(identifyName, STYLEABLE, getContext().getPackageName());
    }

    public static int[] getResourceDeclareStyleableIntArray(Context context, String name) {
        try {
            // Reads the nested R$styleable class of the context's package by reflection, because a
            // declare-styleable is an int[] field that getIdentifier cannot return. A missing
            // class or a name with no such field gives null.
            Field[] fields = Class.forName(context.getPackageName() + ".R$styleable").getFields();
            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    return (int[]) f.get(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取安全的context
     *
     * @return
     */
    private Context getContext() {
        // The activity comes first so that lookups use the visible screen's context. When no
        // activity is tracked, the global context is used; if that is also null, every caller
        // throws a NullPointerException.
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            return currentActivity;
        }
        return AppCoreManger.getInstance().getGlobalContext();
    }

}
