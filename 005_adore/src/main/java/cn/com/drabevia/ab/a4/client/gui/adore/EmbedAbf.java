/*
 * Loads an ABF document from the domain's resource table and builds its UI as a new child of a
 * given controller. start loads the document, then on the display thread uiBuild creates a
 * "Composite" content model with id panelCompositeId and fills it from the document through the
 * domain panel. That model is wrapped in a Controller and attached to the parent. startUI then
 * looks up that id to lay out and refresh the new content, and gives focus to the panel composite.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.IFeature;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abf格式文件 解释显示
 *
 */
public class EmbedAbf {

    private static final Log logger = LogFactory.getLog(EmbedAbf.class);

    // domain面板
    private DomainPanel domainPanel;

    private String uiPath;

    private AgreeBrowserFace abf;

    private String target;

    private IPanelCompositeFactory factory;

    // 父模型
    private UIModel parentModel;

    private IController controller;

    private String panelCompositeId;

    private IFeature feature;

    /**
     * @param domainPanel       domainPanel
     * @param uiPath            uipath
     * @param target            Dispatch位置
     * @param controller
     * @param feature
     * @param panelCompositeId
     */
    public EmbedAbf(DomainPanel domainPanel, String uiPath, String target, IController controller, IFeature feature, String panelCompositeId) {
        this.domainPanel = domainPanel;
        this.uiPath = uiPath;
        this.target = target;
        this.controller = controller;
        // The controller must be non-null, because its model is cached here as the parent model.
        this.parentModel = controller.getModel();
        this.feature = feature;
        this.panelCompositeId = panelCompositeId;
    }

    public void start() {
        try {
            abf = domainPanel.getContext().get(ResourceDocumentTable.class).getDocument(uiPath, AgreeBrowserFace.class);
        } catch (IOException e) {
            // A failed load is only logged. The UI build below still runs with whatever abf holds,
            // which is null on the first call.
            logger.error(e.getMessage(), e);
        }
        AdoreDisplay.getCurrent().syncExec(new Runnable() {

            @Override
            public void run() {

                try {
                    startUI(abf);
                } catch (Exception e) {
                    // Build errors are logged and are not passed on to the caller of start.
                    logger.error(e.getMessage(), e);
                }

            }

        });
    }


    private void startUI(AgreeBrowserFace abf) throws Exception {
        uiBuild(abf);
        // This lookup must follow uiBuild, which registers the content under panelCompositeId. If
        // the id is missing, this line throws and start logs the error.
        Container composite = domainPanel.findControllerById(panelCompositeId).getView().getContentPane();
        composite.layout();
        composite.refresh();

        domainPanel.getPanelComposite().forceFocus();
    }


    protected void uiBuild(AgreeBrowserFace abf) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("updateContent begin");
        }

        String contentFeatureName = "Composite";

        IFeature contentFeature = domainPanel.getFeature(contentFeatureName, "CONTENT");
        UIModel contentModel = new UIModel(domainPanel, contentFeatureName, contentFeature);
        // The child list starts empty, so only the document's contents are built into it.
        contentModel.getChildren().clear();

        contentModel.setValue("id", panelCompositeId);
        domainPanel.uiBuildModel(contentModel, abf);

        uiSetContentModel(contentModel);

        if (logger.isDebugEnabled()) {
            logger.debug("updateConent end");
        }
    }

    protected void uiSetContentModel(UIModel contentModel) {
        // The parent controller must be a Controller for addChild, or the cast fails.
        IController contentController = new Controller(contentModel);
        ((Controller) controller).addChild(contentController);
        domainPanel.recordFocusedId();
    }

}
