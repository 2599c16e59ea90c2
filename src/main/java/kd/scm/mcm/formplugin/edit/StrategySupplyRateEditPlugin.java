/*
 * Listens for field changes on the supply-rate bill and matches the strategytype field, whose case
 * performs no work.
 */
package kd.scm.mcm.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * 货源率台账基础
 */
public class StrategySupplyRateEditPlugin extends AbstractBillPlugIn {


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name) {
            case "strategytype":
                break;
        }
    }

}
