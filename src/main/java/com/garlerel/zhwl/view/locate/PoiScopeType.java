/*
 * Each constant pairs the text shown in the radius picker with the search radius in metres passed
 * to the nearby POI search. The two static lookups scan values() in declaration order and return
 * the first constant whose radius or exact description matches, or null when none does.
 */
package com.garlerel.zhwl.view.locate;

/**
 * poi搜索范围枚举类
 */
public enum PoiScopeType {
    scope500("500米内",500),
    scope1000("1公里内",1000),
    scope3000("3公里内",3000),
    scope5000("5公里内",5000),
    scope10000("10公里内",10000),
    scope50000("50公里内",50000);
    private String description;
    private int scope;

    PoiScopeType(String description, int scope) {
        this.description = description;
        this.scope = scope;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The setters change the one shared constant, so every later caller in the process sees the
     * new value.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public static PoiScopeType getTypeByScope(int scope) {
        for(int i = 0 ; i < values().length;i++) {
            if(values()[i].getScope() == scope) {
                return values()[i];
            }
        }
        return null;
    }

    public static PoiScopeType getTypeByDescription(String description) {
        for(int i = 0 ; i < values().length;i++) {
            if(values()[i].getDescription().equals(description)) {
                return values()[i];
            }
        }
        return null;
    }
}
