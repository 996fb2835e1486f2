// Stand-in for the framework's property repository, over the platform table aqap_object_properties.
package kd.ebg.egf.common.repository.properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.properties.ObjectProperties;

public class ObjectPropertiesRepository {
    private static final String TABLE = "aqap_object_properties";
    private static final ObjectPropertiesRepository INSTANCE = new ObjectPropertiesRepository();

    public static ObjectPropertiesRepository getInstance() {
        return INSTANCE;
    }

    public ObjectProperties findByAttrKeyAndObjectNameAndObjectID(String attrKey, String objectName, String objectID) {
        DynamicObject row = find(attrKey, objectName, objectID);
        return row == null ? null : new ObjectProperties(attrKey, (String) row.get("attr_value"), objectName, objectID);
    }

    public String getValue(String attrKey, String objectName, String objectID) {
        ObjectProperties properties = findByAttrKeyAndObjectNameAndObjectID(attrKey, objectName, objectID);
        return properties == null ? null : properties.getAttrValue();
    }

    public synchronized void save(ObjectProperties properties) {
        DynamicObject row = find(properties.getAttrKey(), properties.getObjectName(), properties.getObjectID());
        if (row == null) {
            row = new DynamicObject(TABLE);
            row.set("attr_key", properties.getAttrKey());
            row.set("object_name", properties.getObjectName());
            row.set("object_id", properties.getObjectID());
            BusinessDataServiceHelper.save(row);
        }
        row.set("attr_value", properties.getAttrValue());
    }

    private DynamicObject find(String attrKey, String objectName, String objectID) {
        return BusinessDataServiceHelper.loadSingle(TABLE, "attr_value",
                QFilter.of("attr_key=? and object_id=? and object_name=?", attrKey, objectID, objectName).toArray());
    }
}
