/*
 * Holds tree, formatted and raw viewers as tabs and tracks in currentView which one holds the
 * latest XML. A tab switch reads the text from currentView and asks the newly selected viewer
 * whether it can show it. If so, that viewer displays it and becomes current; a
 * CannotDisplayXmlException becomes a user warning and currentView stays put. display routes
 * content to the formatted viewer and displayError to the raw one, selecting that tab.
 */
package com.branevel.examine.ui.tools.xml;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.TabSheet;

/**
 * Displays a tabbed component that contains different content viewers for a piece
 * of content.
 * 
 * Currently, viewers are: Tree, Formatted XML, and Raw XML.
 * 
 */
@SuppressWarnings("serial")
public class XmlViewerTabsComponent extends TabSheet
{
        private IXmlViewer rawXmlViewer;
        private IXmlViewer formattedXmlViewer;
        private IXmlViewer treeXmlViewer;
        /**
         * Source of the text for the next tab switch; after a refused switch it can differ from
         * the selected tab.
         */
        private IXmlViewer currentView;

        public static final String LBL_TREE_VIEW = I18nHelper.str("tree");
        public static final String LBL_XML_VIEW = I18nHelper.str("xml");
        public static final String LBL_RAW_VIEW = I18nHelper.str("raw");
        public static final String ICON_TREE = "/icons/hierarchical.gif";
        public static final String ICON_RAW = "/icons/view_raw.gif";
        public static final String ICON_FORMATTED = "/icons/xmlfile.gif";
        
        public XmlViewerTabsComponent() {
                init();
        }

        protected void init() {
                addTabComponents();
                setSizeFull();
                setStyleName("minimal");
                // Set before setSelectedTab, because changing the selection can fire the listener,
                // which reads currentView.getCurrentXml().
                currentView = getFormattedXmlView();
                setSelectedTab(currentView);
        }

        private void addTabComponents() {
                addTab(getTreeXmlView(), LBL_TREE_VIEW, ResourceUtils.getIcon(ICON_TREE));
                addTab(getFormattedXmlView(), LBL_XML_VIEW, ResourceUtils.getIcon(ICON_FORMATTED));
                addTab(getRawXmlView(), LBL_RAW_VIEW, ResourceUtils.getIcon(ICON_RAW));
                // Registered after the three addTab calls, so adding tabs cannot reach it while
                // currentView is still null.
                addListener(new TabSheet.SelectedTabChangeListener() {
                        public void selectedTabChange(SelectedTabChangeEvent evt) {
                                IXmlViewer viewer = (IXmlViewer) getSelectedTab();
                                // Example: after editing in the XML tab, the user clicks Tree. The
                                // text comes from the formatted viewer, and the tree's canDisplay
                                // parses it. If parsing fails, a warning is shown and currentView
                                // remains the formatted viewer, so a later switch to Raw still
                                // uses that edited text.
                                String xml = currentView.getCurrentXml();
                                try {
                                        boolean isViewable = viewer.canDisplay(xml);
                                        if (isViewable) {
                                                viewer.displayXml(xml);
                                                currentView = viewer;
                                        }
                                }
                                catch (CannotDisplayXmlException e) {
                                        ExamineApp.get().showWarning(e.getMessage());
                                }
                        }
                });
        }
        
	public void clear() {
		// Relies on all three fields being set, which init guarantees by creating every viewer
		// through the getters.
		treeXmlViewer.clear();
		formattedXmlViewer.clear();
		rawXmlViewer.clear();
	}
        
        public void display(String msg) {
                // The formatted viewer becomes current even if another tab is selected now.
                currentView = getFormattedXmlView();
                displayInCurrentView(msg);
        }
        
        public void displayError(String errMsg) {
                currentView = getRawXmlView();
                displayInCurrentView(errMsg);
        }
        
        private void displayInCurrentView(String errMsg) {
                currentView.displayXml(errMsg);
                // The text is displayed before the tab is selected; if this changes the tab, the
                // listener reads the text back from the same viewer and displays it there once
                // more.
                setSelectedTab(currentView);
        }
        
        public IXmlViewer getCurrentViewer() {
                return currentView;
        }
        
        /**
         * Viewers are created on first call, and these getters run during construction through
         * init; overriding one supplies a different viewer for that tab.
         */
        protected IXmlViewer getTreeXmlView() {
                if (treeXmlViewer == null)
                        treeXmlViewer = new TreeViewer();
                return treeXmlViewer;
        }
        
        protected IXmlViewer getRawXmlView() {
                if (rawXmlViewer == null)
                        rawXmlViewer = new RawXmlViewer();
                return rawXmlViewer;
        }
        
        protected IXmlViewer getFormattedXmlView() {
                if (formattedXmlViewer == null)
                        formattedXmlViewer = new FormattedXmlViewer();
                return formattedXmlViewer;
        }
        
        
}
