// Stand-in for the framework's low-code response code: the code and message of a bank's answer.
package kd.ebg.egf.common.codeless.PackerUtil;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResponseCode {
    private String code;
    private String msg;
}
