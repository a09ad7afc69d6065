package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.adore.widget.Container;

/**
 * 业务面板复合界面.
 * 
 */
public interface IPanelCompositeFactory {

  /**
   * 返回业务面板复合界面.
   * 
   * @return 业务面板复合界面
   */
  Container getPanelComposite();

  /**
   * 打开业务面板复合界面
   * 
   * @return 业务面板复合界面
   */
  Container openPanelComposite(DomainPanel domainPanel);

  /**
   * 关闭业务面板复合界面
   * 
   * @param domainPanel 待释放的业务面板
   */
  void closePanelComposite(DomainPanel domainPanel);
  
}
