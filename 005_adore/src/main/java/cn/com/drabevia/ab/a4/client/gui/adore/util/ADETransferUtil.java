package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer Util for ADE
 *
 */
public class ADETransferUtil {

    private ADETransferUtil() {

    }

    /**
     * 将页面上的ADE值转换成{@link DataModel} 上相应ADE的值（应用范围： <br>
     * ADEAdapter实现时，将页面上的ADE值赋给 dataModel 上相应的ADE）<br>
     * 用于单个下标类型的ade赋值。非下标ADE直接返回页面值；
     * dataModel上的值既非数组也非List时原样返回该值。
     *
     * @param dataModel
     *            数据模型
     * @param realAdeName
     *            变化的 真ADE名 (数据模型上dataModel设置的)
     * @param viewAdeName
     *            名 (页面上的)
     * @param value
     *            当前与页面ADE绑定组件内的新值
     * @return 修改后的值
     */
    public static Object targetToModel(DataModel dataModel,
            String realAdeName, String viewAdeName, Object value) {

        //非下标ADE直接返回
        if (!isArray(realAdeName)) {
            // Only names the registry marks as indexed go on; any other name hands the page value
            // back unchanged and never touches the data model.
            return value;
        }

        Object adeValue = dataModel.get(realAdeName);
        //获取下标
        int index = getIndex(realAdeName, viewAdeName);

        //当前只存在数组的情况
        if (adeValue instanceof Object[]) {
            Object[] objects= (Object[]) adeValue;
            //如果下标值大于数据的长度，将数组长度扩大并重新赋值给dataModel
            if (index >= objects.length) {
                // Growing to index + 1 makes objects[index] valid. For example, a length-2 array
                // with index 4 becomes a length-5 array with slots 2 and 3 left null.
                Object[] newObjects = new Object[index + 1];
                System.arraycopy(objects, 0, newObjects, 0, objects.length);
                objects=newObjects;
                // The new array is stored back on the data model so the caller and the model hold
                // the same array, and the write below reaches the model.
                dataModel.set(realAdeName, objects);
            }
            /*真实的的获取为objects[index]
             * 当新值value为数组类型时，数组保持不变，不做赋值
             */
            if (!(value instanceof Object[])) {
                // An array-typed value is not stored in the slot; the array is returned with that
                // slot left as it was.
                objects[index] = value;
            }
            return objects;

        /*
         * 当前List类型的情况，可能存在数组中的某个下标上是标量数据，而原是List类型。
         */
        } else if (adeValue instanceof List) {
            List objects = (List) adeValue;
            //当下标超出List的长度时，换成一个更大的List并以null补齐
            if (index >= objects.size()) {
                // The larger list is padded with nulls up to index, so set(index) below is in
                // range. It is not written back to the data model; only the returned list holds
                // the new value.
                List list=new ArrayList(index+1);
                list.addAll(objects);
                while (list.size() <= index) {
                    list.add(null);
                }
                objects=list;
            }
            objects.set(index, value);
            return objects;
        }
        //【当为单值的情况】直接返回dataModel上的值
        return adeValue;
    }

    /**
     * 将{@link DataModel} 上的ADE值转换成页面上相应ADE的值 <br>
     * 应用范围： <br>
     * ADEAdapter实现时，由于dataModel的ADE为数组类型，需要将这个数组类型的其中一个值取出转化<br>
     * 为页面上某个ADE绑定的UI组件的值<br>
     * <p>
     * <table border="1" width="20%">
     * <caption> <b>用法示例</b></caption>
     * <thead>
     * <tr>
     * <th>DataModel：</th>
     * <th>下标类型ADE:</th>
     * <th>当前dataModel的值类型:</th>
     * <th>转换后的ADE值：</th>
     * </tr>
     * </thead> <tbody>
     * <tr>
     * <td>ade1[0]:new String[]{"aa"}</td>
     * <td>ade1[0]</td>
     * <td>是数组类型</td>
     * <td>return "aa"</td>
     * </tr>
     * <tr>
     * <td>ade1[0]=1;ade1="aa"</td>
     * <td>ade1[0]</td>
     * <td>非数组类型</td>
     * <td>return "aa"</td>
     * </tr>
     * <tr>
     * <td>ade1[0]=null</td>
     * <td>ade1[0]</td>
     * <td>是数组类型</td>
     * <td>return null</td>
     * </tr>
     * </tbody>
     * </table>
     * </p>
     *
     * @param dataModel
     *            数据模型
     * @param realAdeName
     *            变化的 真ADE名（数据模型上dataModel设置的）
     * @param viewAdeName
     *            页面上绑定dataModel的某个下标的名称
     * @param value
     *            当前模型内的绑定对应ADE的新值
     * @return 页面上的值
     */
    public static Object modelToTarget(DataModel dataModel,
            String realAdeName, String viewAdeName, Object value) {

        //非下标ADE直接返回
        if (!isArray(realAdeName)) {
            return value;
        }

        Object adeValue = dataModel.get(realAdeName);
        Object[] objects =null ;

        //当前只存在数组或List
        if (adeValue instanceof Object[]) {
            objects = (Object[]) adeValue;
        } else if (adeValue instanceof List) {
            // toArray gives a copy, so growing it further down replaces a List on the model with
            // an Object[].
            objects = ((List) adeValue).toArray();
        } else {
            //单值的情况直接返回
            return adeValue;
        }

        //获取下标
        int index = getIndex(realAdeName, viewAdeName);
        //若index大于objects的length的情况发生时，扩大数组并重新赋值
        if (index >= objects.length) {
            Object[] newObjects = new Object[index + 1];
            System.arraycopy(objects, 0, newObjects, 0, objects.length);
            objects=newObjects;
            dataModel.set(realAdeName, objects);
        }
        // Reads one element from the array or from a copy of the list. When the index is past the
        // end, a longer array is stored on the model and the new slot reads null.
        return objects[index];
    }

    /**
     * 获取ADE下标的值，ADE必须为下标类型。
     * 
     * @param realAdeName 真ADE名
     * @param viewAdeName 下标型的ADE,如：ade1[2]
     * @return 下标值
     */
    public static int getIndex(String realAdeName, String viewAdeName) {
        // Removes the real name and the brackets from the view name and parses what is left. For
        // example, "ade1" and "ade1[2]" give 2. Any other leftover text throws
        // NumberFormatException.
        return Integer.valueOf(viewAdeName.replace(realAdeName, "").replace(
            "[", "").replace("]", ""));
    }

    /**
     * 获取指定ADE的真ADE名
     * 
     * @param adeName ADE名
     * @return 真ADE名
     */
    public static String getRealAdeName(String adeName) {
        return ADERegistry.getRealAdeName(adeName);
    }

    /**
     * 判断是否为下标型ADE,即ADE[index]类型
     * 
     * @param adeName ADE名
     * @return 是否为下标型ADE
     */
    public static boolean isArray(String adeName) {
        // Needs an ADERegistry in the current context.
        ADERegistry registry = Context.getCurrent().get(
            ADERegistry.class);
        return registry.isArray(adeName);
    }
}
