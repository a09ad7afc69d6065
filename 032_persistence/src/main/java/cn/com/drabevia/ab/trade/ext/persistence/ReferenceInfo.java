/*
 * Turns a field's Reference annotation into a description of how rows of the declaring class link
 * to rows of a target class. getReferenceInfo returns null for transient or static fields and for
 * fields without the annotation. Otherwise it fills empty column lists from the PojoMapping
 * primary keys, checks the column and condition arrays, and works out the relation. The private
 * constructor only stores those results.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * 
 * 描述：关联关系定义
 *
 */
public class ReferenceInfo {
	
	/**
	 * 当前表列
	 */
	private String[] currentColumn;
	
	/**
	 * 目标表类型信息
	 */
	private Class<?> targetClass;
	
	/**
	 * 目标表列
	 */
	private String[] targetColumn;
	
	/**
	 * 目标表筛选列
	 */
	private String[] targetCondition;
	
	/**
	 * 关联关系
	 */
	private Association.Relation relation;
	
	public static ReferenceInfo getReferenceInfo(Field field) {
		if(Modifier.isTransient(field.getModifiers()) ||Modifier.isStatic(field.getModifiers())){
			return null;
		}
		if(field.getClass().isAnnotationPresent(PojoMapping.class)){
			return null;
		}
		
		Reference reference = field.getAnnotation(Reference.class);
		if (reference == null) {
			return null;
		}
		// The default targetClass, Object.class, carries no PojoMapping, so an annotation that
		// omits targetClass fails here.
		if(!reference.targetClass().isAnnotationPresent(PojoMapping.class)){
			throw new IllegalArgumentException("字段'" + field.getName() + "'的Reference注解目标类非PojoMapping类");
		}
		
		//获取当前列
		String[] currentColumns = reference.currentColumn();
		if(currentColumns.length == 0){
			// When currentColumn is left empty, the declaring class must carry PojoMapping, since
			// its primary key is read from that annotation.
			currentColumns = field.getDeclaringClass().getAnnotation(PojoMapping.class).primaryKey();
		}
		//获取目标列
		String[] targetColumns = reference.targetColumn();
		if(targetColumns.length == 0){
			targetColumns = reference.targetClass().getAnnotation(PojoMapping.class).primaryKey();
		}
		if(currentColumns.length != targetColumns.length){
			throw new IllegalArgumentException("字段'" + field.getName() + "'的Reference注解当前列和目标列大小不一致");
		}
		
		String[] targetConditions = reference.targetCondition();
		// Conditions come in pairs, so an odd length such as 3 is rejected.
		if(targetConditions.length % 2  != 0){
			throw new IllegalArgumentException("字段'" + field.getName() + "'的Reference注解目标列筛选条件不正确");
		}
		
		// 判断关联关系
		Association.Relation relation = null;
		// An explicit Association annotation wins; otherwise the field type decides, and a field
		// matching neither rule leaves the relation null. Example: a List<Order> field with
		// targetClass Order.class becomes OneToMany, while a field of type Order becomes OneToOne.
		if(field.isAnnotationPresent(Association.class)){
			relation = field.getAnnotation(Association.class).value();
		} else {
			// 如果字段类型是集合类型或者数组,则为一对多
			if(Collection.class.isAssignableFrom(field.getType()) || field.getType().isArray()){
				relation = Association.Relation.OneToMany;
			}
			//如果字段类型与注解类型一致,则为一对一
			if(field.getType() == reference.targetClass()){
				relation = Association.Relation.OneToOne;
			}
		}
		
		
		return new ReferenceInfo(currentColumns, reference.targetClass(), targetColumns, targetConditions, relation);
	}
	
	private ReferenceInfo(String[] currentColumn, Class<?> targetClass,
			String[] targetColumn, String[] targetCondition, Association.Relation relation) {
		this.currentColumn = currentColumn;
		this.targetClass = targetClass;
		this.targetColumn = targetColumn;
		this.targetCondition = targetCondition;
		this.relation = relation;
	}



	public String[] getCurrentColumn() {
		return currentColumn;
	}

	public Class<?> getTargetClass() {
		return targetClass;
	}

	public String[] getTargetColumn() {
		return targetColumn;
	}

	public Association.Relation getRelation() {
		return relation;
	}

	public String[] getTargetCondition() {
		return targetCondition;
	}
}
