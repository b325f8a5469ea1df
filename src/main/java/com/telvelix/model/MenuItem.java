/*
 * Maps a sellable item to one database row through JPA: name, price and cost, display settings,
 * unit, tax group, attributes and modifier specs. A variant is another MenuItem whose
 * parentMenuItem points at the base item, and the base item's variants list is the inverse side of
 * that link. Free-form settings live in the properties map and are read and written by key.
 * Hibernate fills in the id on the first save and refreshes lastUpdateTime on every insert and
 * update.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** A sellable item; variants point to their parent item, service items name a ServiceType. */
@Entity
public class MenuItem {
	/**
	 * Null until the entity is first saved, when the generator registered as globalId fills it in.
	 */
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	private String translatedName;
	private String barcode;
	@Column(length = 512)
	private String description;
	/**
	 * Boxed, with a default of 0.0, so a new item prices at zero until set; setPrice also accepts
	 * null, so readers of getPrice must allow for it.
	 */
	private Double price = 0.0;
	private Double cost = 0.0;
	private boolean visible = true;
	/**
	 * A flag kept beside visible, so a deleted item still has its row.
	 */
	private boolean deleted;
	private boolean variant;
	private boolean pizzaType;
	private boolean hasModifiers;
	/** Name of a ServiceType constant, null for goods. */
	private String serviceType;
	private Integer buttonColorCode;
	private Integer textColorCode;
	private String imageId;
	private boolean showTextWithImage = true;
	private String defaultRecipeId;
	/**
	 * Neither unit nor taxGroup is cascaded, so both must already be stored when the item is
	 * saved.
	 */
	@ManyToOne
	private InventoryUnit unit;
	@ManyToOne
	private TaxGroup taxGroup;
	/**
	 * Loaded lazily, only when first read, which needs an open session; null for a base item.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	private MenuItem parentMenuItem;
	/**
	 * Only each variant's parentMenuItem stores the link, so adding a variant to this list without
	 * calling setParentMenuItem on it does not link it. Saving or deleting the base item cascades
	 * to its variants.
	 */
	@OneToMany(mappedBy = "parentMenuItem", cascade = CascadeType.ALL)
	private List<MenuItem> variants = new ArrayList<>();
	/**
	 * Stored through a join table and not cascaded, so attributes are saved and deleted on their
	 * own.
	 */
	@ManyToMany
	private List<Attribute> attributes = new ArrayList<>();
	/**
	 * Cascades every operation, so specs are saved and deleted together with the item.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	private List<MenuItemModifierSpec> menuItemModiferSpecs = new ArrayList<>();
	/**
	 * Loaded together with the item; each value holds up to 4000 characters.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@Column(length = 4000)
	private Map<String, String> properties = new HashMap<>();
	@UpdateTimestamp
	private Date lastUpdateTime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTranslatedName() {
		return translatedName;
	}

	public void setTranslatedName(String translatedName) {
		this.translatedName = translatedName;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isVariant() {
		return variant;
	}

	public void setVariant(boolean variant) {
		this.variant = variant;
	}

	public boolean isPizzaType() {
		return pizzaType;
	}

	public void setHasModifiers(Boolean hasModifiers) {
		this.hasModifiers = hasModifiers;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public Integer getButtonColorCode() {
		return buttonColorCode;
	}

	public void setButtonColorCode(Integer buttonColorCode) {
		this.buttonColorCode = buttonColorCode;
	}

	public Integer getTextColorCode() {
		return textColorCode;
	}

	public void setTextColorCode(Integer textColorCode) {
		this.textColorCode = textColorCode;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public boolean isShowTextWithImage() {
		return showTextWithImage;
	}

	public void setShowTextWithImage(boolean showTextWithImage) {
		this.showTextWithImage = showTextWithImage;
	}

	public String getDefaultRecipeId() {
		return defaultRecipeId;
	}

	public void setDefaultRecipeId(String defaultRecipeId) {
		this.defaultRecipeId = defaultRecipeId;
	}

	public InventoryUnit getUnit() {
		return unit;
	}

	public void setUnit(InventoryUnit unit) {
		this.unit = unit;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public MenuItem getParentMenuItem() {
		return parentMenuItem;
	}

	public void setParentMenuItem(MenuItem parentMenuItem) {
		this.parentMenuItem = parentMenuItem;
	}

	/**
	 * The live mapped list; changes to it are saved through the cascade when the item is saved.
	 */
	public List<MenuItem> getVariants() {
		return variants;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public List<MenuItemModifierSpec> getMenuItemModiferSpecs() {
		return menuItemModiferSpecs;
	}

	/**
	 * Null when the key is absent.
	 */
	public String getProperty(String key) {
		return properties.get(key);
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	/**
	 * Components that show objects through toString display the name; null while no name is set.
	 */
	@Override
	public String toString() {
		return name;
	}
}
