/*
 * Queue categories for task packs; FlowEndMission queues its follow-up under ALWAYS.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

public enum QueueType {
	ALWAYS,
	MAJOR,
	UPDATABLE,
	IDLE
}
