package com.peltatix.crm.service;

import com.peltatix.crm.bean.FrequencyModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX 解析 assets/frequency_data.xml: 每个 frequency 元素的 name 是一个重复频率, 按文件里的顺序。
 */
public class XmlParserHandler extends DefaultHandler {
    private final List<FrequencyModel> frequencyList = new ArrayList<>();

    public List<FrequencyModel> getFrequencyList() {
        return frequencyList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("frequency".equals(qName)) {
            frequencyList.add(new FrequencyModel(attributes.getValue("name")));
        }
    }
}
