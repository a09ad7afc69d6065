/*
 * Shared string constants: three protocol markers, three cell type names, short keys for message
 * properties, and a marker for an invalid oid.
 */
package cn.com.drabevia.ab.communication;

public interface ICommunicationConstants {
	/**
	 * The protocol markers are single letters, while most property keys are short words or
	 * abbreviations.
	 */
	String PROTOCOL_PROPERTIES="P";
	String PROTOCOL_CONTENT="C";//消息内容
	String PROTOCOL_GZIP="Z";//压缩
	String CELLTYPE_BOTTOM="bottom";
	String CELLTYPE_MIDDLE="middle";
	String CELLTYPE_TOP="top";
	
	String MSGPROP_ASSIGNEDOID="aOid";//ab指定了一个oid给abc
	String MSGPROP_COLLISION="collison";//abc和abc冲突
	String MSGPROP_REDIRECT="redirect";//重定向
	String MSGPROP_CELLNAME="cellName";
	String MSGPROP_CHANNELID="cId";//channelID
	String MSGPROP_CLEAROID="cOid";	
	String MSGPROP_DESTINATIONOID="dOid";//目的oid
	String MSGPROP_IP="ip";
	String MSGPROP_MAC="mac";
	String MSGPROP_PARENTOID="pOid";//父oid
	String MSGPROP_REFUSEOID="rOid";
	String MSGPROP_CHILDCOUNTLIMIT="childCountLimit";
	String MSGPROP_BALANCECHILDCOUNTLIMIT="balanceChildCountLimit";
	
	String MSGPROP_OUTOFSERVICE="outOfService";
	
	/**
	 * The three segment keys go together: an index, an id shared by all segments, and a total
	 * count.
	 */
	String MSGPROP_SEGMENTINDEX="segmentIndex";//分段索引
	String MSGPROP_SEGMENTSID="segmentsId";//分段数据的id
	String MSGPROP_SEGMENTSQUANTITY="segmentsQuantity";//分段总数
	String MSGPROP_SOURCEOID="sOid";	
	
	/*
	 * 无效oid
	 */
	String OID_INVALID="iOid";
}
