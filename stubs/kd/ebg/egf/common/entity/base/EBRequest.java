// Stand-in for the framework's client request: the header every request carries.
package kd.ebg.egf.common.entity.base;

import lombok.Data;

@Data
public class EBRequest {
    private Header header;

    @Data
    public static class Header {
        private String customId;
        private String bizType;
        private String subBizType;
        private String clientName;
        private String clientVersion;
        private String extData;
        private String requestSeqID;
        private String logRequestSeqID;
        private String logBizSeqID;
    }
}
