// Stand-in for the framework's bank parameters.
package kd.ebg.egf.common.framework.conf;

public interface IParameter {
    String getBankParameter(String key);
}
