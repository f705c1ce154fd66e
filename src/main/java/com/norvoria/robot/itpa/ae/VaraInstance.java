/*
 * Holds what AeAction reads back after passing it to openVara: a name, an existence flag that
 * stays false until setExist is called, and rows keyed by row key, each row being a list of column
 * values.
 */
package com.norvoria.robot.itpa.ae;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VaraInstance
{
    protected String instanceName;
    protected boolean isExist;
    protected Map<String, List<String>> rows;

    public VaraInstance(final String varaName)
    {
        this.instanceName = varaName;
        rows = new HashMap<String, List<String>>();
    }

    public boolean isExist()
    {
        return isExist;
    }

    public void setExist(final boolean isExist)
    {
        this.isExist = isExist;
    }

    public Map<String, List<String>> getRows()
    {
        return rows;
    }

    public String getInstanceName()
    {
        return instanceName;
    }
}
