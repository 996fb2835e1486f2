// Stand-in for the framework's stored property of an object.
package kd.ebg.egf.common.model.properties;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ObjectProperties {
    private String attrKey;
    private String attrValue;
    private String objectName;
    private String objectID;
}
