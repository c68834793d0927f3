/*
 * Holds a label and a metric string, set at construction and read through getters.
 */
package com.sybevan.kamigami2.models;

public class EnvironmentInfo {

    private String label;
    private String metric;

    public EnvironmentInfo(String label, String metric) {
        this.label = label;
        this.metric = metric;
    }

    public String getLabel() {
        return label;
    }

    public String getMetric() {
        return metric;
    }
}
