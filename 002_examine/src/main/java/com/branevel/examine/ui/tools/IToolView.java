package com.branevel.examine.ui.tools;

import com.vaadin.ui.Component;

/**
 * Simple base interface for all tools. This simply adds some naming structure to the tool Views
 */
public interface IToolView extends Component {

}
