package com.melnozo.menuapp.models;

import java.util.ArrayList;

/**
 * The lists of getCountries: countries (each with its cities) and restaurant categories
 * (rest_cats; the delivery sign-up reads its companies into the same class).
 */
public class Filter {

    public static class countries {

        private String id;
        private String name;
        private String name_en;
        private ArrayList<cities> cities;

        // The "choose a country" row of the spinners: no id, no cities.
        public countries(String name, String name_en) {
            this.name = name;
            this.name_en = name_en;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getName_en() {
            return name_en;
        }

        public ArrayList<cities> getCities() {
            return cities;
        }
    }

    public static class rest_cats {

        private String id;
        private String name;

        public rest_cats(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class cities {

        private String id;
        private String name;
        private String name_en;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getName_en() {
            return name_en;
        }
    }
}
