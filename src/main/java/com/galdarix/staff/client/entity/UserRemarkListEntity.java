package com.galdarix.staff.client.entity;

import java.util.List;

/**
 * The server's remark list {result, msg, data:[{Muid, Fuid, Name}]}: Name is the remark user Muid
 * gave friend Fuid. DataEntity is also the stored row.
 */
public class UserRemarkListEntity {
    public int result;
    public String msg;
    public List<DataEntity> data;

    public static class DataEntity {
        public int id;
        public int Muid;
        public int Fuid;
        public String Name;
    }
}
