// Stand-in for the platform's extension plug-in filter.
package kd.bos.extplugin;

public interface PluginFilter {
}
