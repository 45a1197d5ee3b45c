/*
 * Persists a SOAP test case as the "SOAP" subtype of TestCase, tied one-to-one to a SoapScenario
 * from which it takes its project.
 */
package com.branevel.examine.domain.soap.tests;

import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.tests.TestCase;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

@Entity
@DiscriminatorValue(value="SOAP")
public class SoapTestCase extends TestCase {

    @OneToOne
    private SoapScenario scenario;

    public SoapTestCase(String name) {
        super(name);
    }

    public SoapTestCase() {
    }

    /**
     * Returns null until setScenario is called, since the project comes only from the scenario.
     */
    @Override
    public Project getProject() {
        return scenario!=null ? scenario.getProject() : null;
    }

    public SoapScenario getScenario() {
        return scenario;
    }

    public void setScenario(SoapScenario scenario) {
        this.scenario = scenario;
    }

}
