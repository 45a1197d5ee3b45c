/*
 * Tree editor for a WS policy. Its nodes come from a PolicyDataSource container, filled either
 * from stored PolicyData or from a Policy handed over by another tab, and getPolicy returns the
 * container's root policy.
 */
package com.branevel.examine.ui.policy;

import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.data.Container;
import com.vaadin.ui.Tree;

import org.apache.neethi.Policy;

/**
 * Displays a <code>com.vaadin.ui.Tree</code> view for a WS policy. 
 */
public class PolicyTreeView extends Tree implements IPolicyEditor {

    private PolicyDataSource ds;

    public PolicyTreeView() {
        initUI();
    }

    private void initUI() {
        setSelectable( true );
        setMultiSelect( true );
        setContainerDataSource( getDataSource() );
        // Icons and captions are read from the container properties with these ids.
        setItemIconPropertyId( "prop.icon" );
        setItemCaptionPropertyId( "prop.name" );
    }

    public void loadPolicy( PolicyData data ) {
        removeAllItems();
        
        ds.initData( data );
        
        TreeUtils.expandAll( this );
    }

    private Container getDataSource() {
        if( ds == null ){
            ds = new PolicyDataSource();
        }
        return ds;
    }



	@Override
	public void loadPolicy( Policy policy ) {
		// A null policy is ignored, leaving the current tree in place.
		if( policy != null ){
			removeAllItems();
			
			ds.displayPolicy( policy );
			
			TreeUtils.expandAll( this );
		}
	}
     
    @Override
	public Policy getPolicy() {
		return ds.getRootPolicy();
	}

}
