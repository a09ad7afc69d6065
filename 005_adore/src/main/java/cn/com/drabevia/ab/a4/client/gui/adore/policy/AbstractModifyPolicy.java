/*
 * Ties a subclass's modify listener to activation: it is added after base activation and removed
 * before base deactivation.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

public  abstract class AbstractModifyPolicy extends AbstractPolicy{
@Override
public String getRole() {
	return "modify role";
}

protected abstract void addModifyListener();
protected abstract void removeModifyListener();
@Override
public void deactivate() {
	removeModifyListener();
	super.deactivate();
}
@Override
public void activate() {
	super.activate();
	 addModifyListener();
}




}
