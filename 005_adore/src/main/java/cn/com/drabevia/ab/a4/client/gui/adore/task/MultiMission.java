/*
 * Runs up to three missions (before, main, after) in sequence as chained sub-tasks of the current
 * logic task, all sharing the caller's callback; the panel, focus id and argument methods do
 * nothing.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

public class MultiMission extends IMission.STUB {
	
	private IMission beforeMission;
	private IMission afterMission;
	private IMission mission;
	
	public MultiMission(IMission mission,IMission beforeMission,IMission afterMission){
		this.mission=mission;
		this.beforeMission=beforeMission;
		this.afterMission=afterMission;
	}

	public IMission getBeforeMission() {
		return beforeMission;
	}

	public IMission getAfterMission() {
		return afterMission;
	}

	public IMission getMission() {
		return mission;
	}

	@Override
	public boolean canExecuteDuringExit() {
		return false;
	}

	@Override
	public void execute(final Callback<ProcessResult> callback){
		// An empty sub-task heads the chain, so the optional missions can be hooked behind it
		// whichever of them are present.
		LogicRealmTask header=LogicRealmTask.getCurrent().startSub(new Runnable(){
			@Override
			public void run(){}			
		});
		LogicRealmTask pointer=header;
		if(beforeMission!=null){
			final IMission mission=beforeMission;
			// Each hook attaches to the task returned by the previous one, so a null mission is
			// simply skipped and the order stays before, main, after.
			pointer=pointer.hook(new Runnable(){
				@Override
				public void run(){
					mission.execute(callback);					
				}			
			});
		}
		if(mission!=null){
			final IMission mission=this.mission;
			pointer=pointer.hook(new Runnable(){
				@Override
				public void run(){
					mission.execute(callback);					
				}			
			});
		}
		if(afterMission!=null){
			final IMission mission=afterMission;
			pointer.hook(new Runnable(){
				@Override
				public void run(){
					mission.execute(callback);					
				}			
			});
		}
		// The header is ended only after the whole chain is built.
		header.end();		
	}

	@Override
	public DomainPanel getDomainPanel() {
		return null;
	}

	@Override
	public String getRequisiteFocusId() {
		return null;
	}

	@Override
	public IMission putArg(String argKey, Object argValue) {
		// Returns null, not this, so calls must not be chained on it.
		return null;
	}

	@Override
	public void setRequisiteFocusId(String id) {
	}

	@Override
	public void setGreedyControllerId(String id) {		
	}
	

}
