package com.lorberen.client.app.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class Province {
    /**
     * The short JSON keys n and c map to name and citys.
     */
    @JSONField(name="n")
    public String name;

    @JSONField(name="c")
    public ArrayList<String> citys;
}
