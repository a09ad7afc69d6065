/*
 * Maps target strings to panel composite factories, falling back to an optional backup registry
 * when the local map has no entry; put and remove change only the local map.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import java.util.HashMap;
import java.util.Map;

public class PanelCompositeFactoryRegistry {
  // backup: 备份工厂
  private PanelCompositeFactoryRegistry backup;
  // targetToFactory: 目标值与工厂的映射
  private Map<String, IPanelCompositeFactory> targetToFacotry = new HashMap<String, IPanelCompositeFactory>();

  public PanelCompositeFactoryRegistry() {

  }

  public PanelCompositeFactoryRegistry(PanelCompositeFactoryRegistry backup) {
    this.backup = backup;
  }

  /**
   * A target stored with a null factory also falls through to the backup; the chain ends with null
   * at a registry that has no backup.
   */
  public IPanelCompositeFactory get(String target) {
    IPanelCompositeFactory factory = targetToFacotry.get(target);
    if (factory != null) {
      return factory;
    }
    if (backup != null) {
      return backup.get(target);
    }
    return null;
  }

  public void put(String target, IPanelCompositeFactory factory) {
    targetToFacotry.put(target, factory);
  }

  public void remove(String target) {
    targetToFacotry.remove(target);
  }
}
