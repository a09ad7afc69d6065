package cn.com.drabevia.ab.a4.pub.communication;

import java.util.Map;

/**
 * A service of a cell unit: answers a request map with a response map.
 */
public interface ICellUnitService {

	Map run(Map data);
}
