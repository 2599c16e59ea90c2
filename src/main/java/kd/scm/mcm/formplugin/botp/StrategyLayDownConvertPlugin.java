/*
 * After field mapping, names each generated bill of the entity given by the "targetEntity"
 * variable after its strategy name.
 */
package kd.scm.mcm.formplugin.botp;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

public class StrategyLayDownConvertPlugin extends AbstractConvertPlugIn {


    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        Map<String, String> variables = this.getOption().getVariables();
        // Without the variable nothing changes. Each bill's name becomes the localized template
        // with the getLocaleValue text of strategyname inserted, wrapped in a new LocaleString.
        if (variables.containsKey("targetEntity")) {
            String targetEntity = variables.get("targetEntity");
            ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();
            ExtendedDataEntity[] extendedDataEntities = targetExtDataEntitySet.FindByEntityKey(targetEntity);
            for (ExtendedDataEntity entity : extendedDataEntities) {
                DynamicObject dataEntity = entity.getDataEntity();
                ILocaleString name = dataEntity.getLocaleString("strategyname");
                dataEntity.set("name", new LocaleString(String.format(ResManager.loadKDString("%1$s执行计划", "StrategyLayDownConvertPlugin_0", "scm-mcm", new Object[0]), name.getLocaleValue())));
            }
        }
    }
}
