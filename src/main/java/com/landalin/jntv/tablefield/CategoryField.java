/*
 * Column-name constants for the D_Category table, plus the string TYPE_ codes "0" to "3" for all,
 * type, style and scene.
 */
package com.landalin.jntv.tablefield;

public class CategoryField {

   public static final String tableName="D_Category";
   public static final String TYPE_ALL="0";
   public static final String TYPE_TYPE="1";
   public static final String TYPE_STYLE="2";
   public static final String TYPE_SCENE="3";
   
   public static final String rowKey="RowKey";
   public static final String name = "Name";
   public static final String superCategory = "SuperCategory";
   public static final String orderNum = "OrderNum";
   public static final String icon="Icon";
   
}
