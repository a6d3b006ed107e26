/*
 * Carries one row of the Modules table as plain public fields that callers read and change
 * directly. getModule and getModuleByProductId fill every field but hasExtraFlag through the
 * thirteen-argument constructor. getAllCategories and getModulesInCategory use the empty
 * constructor and set only the IDs and names they need. No equals or hashCode is defined, so the
 * HashSet built by getModuleSet keeps two instances apart even when their IDs match.
 */
package com.dranenix.pocketcards.data;

public class Module {
    public String moduleName;
    public String categoryName;
    public String moduleId;
    public String categoryId;
    public LicenseType type;
    public boolean upToDate;
    public int sortModes;
    public String productId;
    public int maxCount;
    public int demoCount;
    public boolean examBAvailable;
    public boolean examAvailable;
    public String description;
    /**
     * Only the fourteen-argument constructor sets this; every other path leaves it false.
     */
    public boolean hasExtraFlag;

    public Module() {}

    /**
     * Parameter order differs from field order: categoryName comes before moduleName, and
     * examBAvailable before examAvailable, so swapped arguments still compile.
     */
    public Module(String categoryName, String moduleName, String categoryId, String moduleId, LicenseType type, boolean upToDate, int sortModes, String productId,
                  int maxCount, int demoCount, boolean examBAvailable, boolean examAvailable, String description) {
        this.moduleName = moduleName;
        this.categoryName = categoryName;
        this.moduleId = moduleId;
        this.categoryId = categoryId;
        this.type = type;
        this.upToDate = upToDate;
        this.sortModes = sortModes;
        this.productId = productId;
        this.maxCount = maxCount;
        this.demoCount = demoCount;
        this.examBAvailable = examBAvailable;
        this.examAvailable = examAvailable;
        this.description = description;
    }

    public Module(String categoryName, String moduleName, String categoryId, String moduleId, LicenseType type, boolean upToDate, int sortModes, String productId,
                  int maxCount, int demoCount, boolean examBAvailable, boolean examAvailable, String description, boolean hasExtraFlag) {
        this.moduleName = moduleName;
        this.categoryName = categoryName;
        this.moduleId = moduleId;
        this.categoryId = categoryId;
        this.type = type;
        this.upToDate = upToDate;
        this.sortModes = sortModes;
        this.productId = productId;
        this.maxCount = maxCount;
        this.demoCount = demoCount;
        this.examBAvailable = examBAvailable;
        this.examAvailable = examAvailable;
        this.description = description;
        this.hasExtraFlag = hasExtraFlag;
    }
}
