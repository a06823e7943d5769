package com.galderen.vidoemixer;

import java.util.ArrayList;
import java.util.List;

public class SampleData2 {

    /**
     * The first count names of titles, in order, so SampleAdapter's items match its list.
     */
    public static ArrayList<String> generateSampleData(List<String> titles, int count) {
        return new ArrayList<>(titles.subList(0, count));
    }
}
