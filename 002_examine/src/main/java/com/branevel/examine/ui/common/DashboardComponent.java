package com.branevel.examine.ui.common;

import com.vaadin.ui.CustomComponent;

/**
 * Base class for dashboard components.
 */
public class DashboardComponent extends CustomComponent {
}
