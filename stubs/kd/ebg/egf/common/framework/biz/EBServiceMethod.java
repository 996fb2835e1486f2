// Stand-in for the framework's service method: what the host calls for a client request.
package kd.ebg.egf.common.framework.biz;

import java.net.MalformedURLException;

import kd.ebg.egf.common.context.EBContext;

public interface EBServiceMethod<REQ, RSP> {
    RSP executeClientRequest(REQ request, EBContext context) throws MalformedURLException;

    boolean needCheckAccNo();

    String bizName();
}
