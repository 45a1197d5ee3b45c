/*
 * Contract for statement tabs: a UI component that builds one Statement on request.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.tools.saml11.Statement;
import com.vaadin.ui.Component;

public interface IStatementTab extends Component {

    Statement getStatement();
}
