/*
 * The single letters P, C and Z are the section headers that CsvProtocolEncoder writes and
 * CsvProtocolDecoder matches; the other strings are names and values that other code shares.
 */
package cn.com.drabevia.ab.testscripts;

public interface ICommunicationConstants {
	public static final String MSGPROP_EXTRAUPWARDQUEUES = "extraUpwardQueues";

	String TYPE_INVOKE = "invoke";

	String TYPE_ISSUE = "issue";

	/**
	 * Headers are compared with the first field of a line, so the three must stay distinct.
	 */
	String PROTOCOL_PROPERTIES = "P";

	String PROTOCOL_CONTENT = "C";

	String PROTOCOL_GZIP = "Z";

	String CELLTYPE_BOTTOM = "bottom";

	String CELLTYPE_MIDDLE = "middle";

	String CELLTYPE_TOP = "top";

	String MSGPROP_ASSIGNEDOID = "aOid";

	String MSGPROP_COLLISION = "collison";

	String MSGPROP_REDIRECT = "redirect";

	String MSGPROP_CELLNAME = "cellName";

	String MSGPROP_CHANNELID = "cId";

	String MSGPROP_CLEAROID = "cOid";

	String MSGPROP_DESTINATIONOID = "dOid";

	String MSGPROP_IP = "ip";

	String MSGPROP_MAC = "mac";

	String MSGPROP_PARENTOID = "pOid";

	String MSGPROP_REFUSEOID = "rOid";

	String MSGPROP_CHILDCOUNTLIMIT = "childCountLimit";

	String MSGPROP_BALANCECHILDCOUNTLIMIT = "balanceChildCountLimit";

	String MSGPROP_OUTOFSERVICE = "outOfService";

	String MSGPROP_SEGMENTINDEX = "segmentIndex";

	String MSGPROP_SEGMENTSID = "segmentsId";

	String MSGPROP_SEGMENTSQUANTITY = "segmentsQuantity";

	String MSGPROP_SOURCEOID = "sOid";

	String OID_INVALID = "iOid";
}
