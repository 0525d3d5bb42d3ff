package com.peltatix.crm.service;

import static org.junit.Assert.assertEquals;

import com.peltatix.crm.bean.FrequencyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class XmlParserHandlerTest {

    @Test
    public void shippedAssetListsTheRepeatCodesInOrder() throws Exception {
        // parsed as EditGenJIn, SetRemind and RemindDetail parse it; the index is the server's repeat code
        InputStream input = RuntimeEnvironment.getApplication().getAssets().open("frequency_data.xml");
        XmlParserHandler handler = new XmlParserHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        input.close();
        List<String> names = new ArrayList<>();
        for (FrequencyModel model : handler.getFrequencyList()) {
            names.add(model.getName());
        }
        assertEquals(Arrays.asList("永不", "每天", "每周", "每月", "每两月"), names);
    }
}
