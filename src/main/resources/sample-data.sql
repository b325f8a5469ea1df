SET REFERENTIAL_INTEGRITY FALSE;
-- modifiers
INSERT INTO MenuModifier (id, name, enable, pizzaModifier) VALUES ('mod-ketchup', 'Ketchup', TRUE, FALSE), ('mod-mustard', 'Mustard', TRUE, FALSE), ('mod-mayo', 'Mayonnaise', TRUE, FALSE), ('mod-cheese', 'Extra Cheese', TRUE, FALSE), ('mod-bacon', 'Bacon', TRUE, FALSE), ('mod-olives', 'Olives', TRUE, TRUE), ('mod-mushrooms', 'Mushrooms', TRUE, TRUE), ('mod-pepperoni', 'Pepperoni', TRUE, TRUE);
INSERT INTO ModifierGroup (id, name, pizzaModifierGroup, minQuantity, maxQuantity, autoShow, enable, enableGroupPricing, pricingRules) VALUES ('grp-sauces', 'Sauces', FALSE, 0, 2, TRUE, TRUE, FALSE, NULL), ('grp-extras', 'Extras', FALSE, 0, 2, FALSE, TRUE, TRUE, '1:1:1.0;2:2:1.5'), ('grp-pizza-toppings', 'Pizza Toppings', TRUE, 1, 3, TRUE, TRUE, FALSE, NULL);
INSERT INTO ModifierGroup_MenuModifier (ModifierGroup_id, modifiers_id, sortOrder) VALUES ('grp-sauces', 'mod-ketchup', 0), ('grp-sauces', 'mod-mustard', 1), ('grp-sauces', 'mod-mayo', 2), ('grp-extras', 'mod-cheese', 0), ('grp-extras', 'mod-bacon', 1), ('grp-pizza-toppings', 'mod-olives', 0), ('grp-pizza-toppings', 'mod-mushrooms', 1), ('grp-pizza-toppings', 'mod-pepperoni', 2);
INSERT INTO MenuItemModifierPage (id, groupId, specId) VALUES ('page-sauces', 'grp-sauces', NULL), ('page-extras', 'grp-extras', NULL), ('page-pizza-toppings', 'grp-pizza-toppings', NULL), ('page-spec-burger', NULL, 'spec-burger-sauces'), ('page-spec-pizza', NULL, 'spec-pizza-toppings');
INSERT INTO MenuItemModifierPageItem (id, pageId, sortOrder, menuModifierId) VALUES ('pi-sauces-1', 'page-sauces', 0, 'mod-ketchup'), ('pi-sauces-2', 'page-sauces', 1, 'mod-mustard'), ('pi-sauces-3', 'page-sauces', 2, 'mod-mayo'), ('pi-extras-1', 'page-extras', 0, 'mod-cheese'), ('pi-extras-2', 'page-extras', 1, 'mod-bacon'), ('pi-pizza-1', 'page-pizza-toppings', 0, 'mod-olives'), ('pi-pizza-2', 'page-pizza-toppings', 1, 'mod-mushrooms'), ('pi-pizza-3', 'page-pizza-toppings', 2, 'mod-pepperoni'), ('pi-spec-burger-1', 'page-spec-burger', 0, 'mod-ketchup'), ('pi-spec-burger-2', 'page-spec-burger', 1, 'mod-mustard'), ('pi-spec-burger-3', 'page-spec-burger', 2, 'mod-mayo'), ('pi-spec-pizza-1', 'page-spec-pizza', 0, 'mod-olives'), ('pi-spec-pizza-2', 'page-spec-pizza', 1, 'mod-mushrooms'), ('pi-spec-pizza-3', 'page-spec-pizza', 2, 'mod-pepperoni');
INSERT INTO MenuItemModifierSpec (id, name, modifierGroupId, useModifierGroupSettings, minQuantity, maxQuantity, enable, autoShow, enableGroupPricing, sortOrder) VALUES ('spec-burger-sauces', 'Sauces', 'grp-sauces', TRUE, 0, 2, TRUE, TRUE, FALSE, 1), ('spec-pizza-toppings', 'Pizza Toppings', 'grp-pizza-toppings', TRUE, 1, 3, TRUE, TRUE, FALSE, 1);
INSERT INTO MenuItem_MenuItemModifierSpec (MenuItem_id, menuItemModiferSpecs_id) VALUES ('item-burger', 'spec-burger-sauces'), ('item-pizza', 'spec-pizza-toppings');
-- core
INSERT INTO Store (id, uuid, friendlyUid, name, defaultOutletId, autoSendOrdersToKitchen, sendOrderBeforeTime, automaticConfirmOrder, lastUpdateTime) VALUES ('store-1', 'store-uuid-1', 'demo-store', 'Demo Store', 'outlet-1', TRUE, 0, TRUE, CURRENT_TIMESTAMP);
INSERT INTO Outlet (id, name, version, lastUpdateTime) VALUES ('outlet-1', 'Main Outlet', 0, CURRENT_TIMESTAMP);
INSERT INTO Terminal (id, name, masterTerminal, outletId, currentBalance) VALUES (1, 'Terminal 1', TRUE, 'outlet-1', 0), (2, 'Terminal 2', FALSE, 'outlet-1', 0);
INSERT INTO Users (id, name, pin, clockedIn, lastClockInTime, lastUpdateTime) VALUES ('user-admin', 'Admin', '1111', FALSE, NULL, CURRENT_TIMESTAMP), ('user-cashier', 'Cashier', '2222', TRUE, CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '8' HOUR, CURRENT_TIMESTAMP);
INSERT INTO Customer (id, name, balance, member, membershipActive, lastUpdateTime) VALUES ('customer-1', 'John Smith', 0, FALSE, FALSE, CURRENT_TIMESTAMP), ('customer-2', 'Mary Jones', 25, FALSE, FALSE, CURRENT_TIMESTAMP);
INSERT INTO StoreSession (id, openTime, openedByUserId) VALUES ('store-session-1', CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '7' HOUR, 'user-admin');
INSERT INTO CashDrawer (id, terminalId, storeSessionId, startTime) VALUES ('cash-drawer-1', 1, 'store-session-1', CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '7' HOUR);
INSERT INTO Ticket (id, createDate, closingDate, closed, shouldUpdateStock, showNewOrderNotification, ownerId, customerId) VALUES
 ('ticket-1', CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '9' HOUR, CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '9' HOUR, TRUE, FALSE, FALSE, 'user-cashier', NULL),
 ('ticket-2', CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '10' HOUR, CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '10' HOUR, TRUE, FALSE, FALSE, 'user-admin', 'customer-1'),
 ('ticket-3', CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '11' HOUR, CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '11' HOUR, TRUE, FALSE, FALSE, 'user-cashier', NULL);
INSERT INTO TicketItem (DTYPE, id, ticketId, comboParentId, menuItemId, name, unitName, groupId, groupName, quantity, unitPrice, unitCost, totalTaxRate, taxIncluded, discountRate, discountApplicable, serviceChargeRate,
 subtotalAmount, adjustedUnitPrice, adjustedDiscount, adjustedTax, serviceCharge, totalAmount, totalCost, itemReturned, printedToKitchen) VALUES
 ('TicketItem', 'ti-1', 'ticket-1', NULL, 'item-burger', 'Burger', 'pc', 'group-food', 'Food', 2, 8.5, 3, 10, FALSE, 0, TRUE, 0, 17, 8.5, 0, 1.7, 0, 18.7, 6, FALSE, TRUE),
 ('TicketItem', 'ti-2', 'ticket-1', NULL, 'item-cola', 'Cola', 'pc', 'group-drinks', 'Drinks', 1, 2, 0.5, 10, FALSE, 0, TRUE, 0, 2, 2, 0, 0.2, 0, 2.2, 0.5, FALSE, TRUE),
 ('TicketItem', 'ti-3', 'ticket-2', NULL, 'item-pizza', 'Pizza', 'pc', 'group-food', 'Food', 1, 12, 4, 10, TRUE, 10, TRUE, 0, 13.5, 10.8, 1.35, 1.1, 0, 12.15, 4.4, FALSE, TRUE),
 ('ComboTicketItem', 'ti-4', 'ticket-3', NULL, 'item-combo', 'Lunch Combo', 'pc', 'group-food', 'Food', 1, 9.99, 3.5, 10, FALSE, 0, TRUE, 0, 9.99, 9.99, 0, 1, 0, 10.99, 3.5, FALSE, TRUE),
 ('TicketItem', 'ti-5', NULL, 'ti-4', 'item-burger', 'Burger', 'pc', 'group-food', 'Food', 1, 8.5, 3, 10, FALSE, 0, TRUE, 0, 8.5, 8.5, 0, 0.85, 0, 9.35, 3, FALSE, TRUE),
 ('TicketItem', 'ti-6', NULL, 'ti-4', 'item-cola', 'Cola', 'pc', 'group-drinks', 'Drinks', 1, 2, 0.5, 10, FALSE, 0, TRUE, 0, 2, 2, 0, 0.2, 0, 2.2, 0.5, FALSE, TRUE),
 ('TicketItem', 'ti-7', 'ticket-3', NULL, 'item-cola', 'Cola', 'pc', 'group-drinks', 'Drinks', -1, 2, 0.5, 10, FALSE, 0, TRUE, 0, -2, 2, 0, -0.2, 0, -2.2, -0.5, TRUE, TRUE);
INSERT INTO TicketItemModifier (id, ticketItemId, name, quantity, unitPrice, unitCost) VALUES ('tim-1', 'ti-3', 'Extra Cheese', 1, 1.5, 0.4);
INSERT INTO PosTransaction (id, transactionTime, amount, paymentType, transactionType, cardMerchantGateway, terminalId, ticketId) VALUES
 ('tx-1', CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '9' HOUR, 20.9, 'CASH', 'CREDIT', NULL, 1, 'ticket-1'),
 ('tx-2', CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '10' HOUR, 12.15, 'CARD', 'CREDIT', 'stub-gateway', 1, 'ticket-2'),
 ('tx-3', CAST(CURRENT_DATE AS TIMESTAMP) + INTERVAL '11' HOUR, 8.79, 'CASH', 'CREDIT', NULL, 1, 'ticket-3');
INSERT INTO CronJob (id, frequency, executionTime, active, jobClass) VALUES ('store-close', 'Daily', '23:59', TRUE, 'com.telvelix.extension.cronjob.StoreCloseJob');
-- mqtt and store close
INSERT INTO Store_properties (Store_id, properties_KEY, properties) VALUES ('store-1', 'auto_open_close_store_by', 'user-admin');
-- menu
INSERT INTO TaxGroup (id, name, lastUpdateTime) VALUES ('tax-standard', 'Standard', CURRENT_TIMESTAMP), ('tax-reduced', 'Reduced', CURRENT_TIMESTAMP), ('tax-free', 'Tax free', CURRENT_TIMESTAMP);
INSERT INTO OrderType (id, name, hasForHereAndToGo, quickMenuEnable, lastUpdateTime) VALUES ('ordertype-dinein', 'Dine In', FALSE, TRUE, CURRENT_TIMESTAMP), ('ordertype-takeout', 'Take Out', TRUE, FALSE, CURRENT_TIMESTAMP);
INSERT INTO OrderType_quickMenuIds (OrderType_id, quickMenuIds) VALUES ('ordertype-dinein', 'item-burger'), ('ordertype-dinein', 'item-cola');
INSERT INTO AttributeGroup (id, name, lastUpdateTime) VALUES ('attrgroup-size', 'Size', CURRENT_TIMESTAMP), ('attrgroup-colour', 'Colour', CURRENT_TIMESTAMP), ('attrgroup-membership', 'Membership', CURRENT_TIMESTAMP);
INSERT INTO Attribute (id, name, attributeGroup_id, lastUpdateTime) VALUES ('attr-small', 'Small', 'attrgroup-size', CURRENT_TIMESTAMP), ('attr-medium', 'Medium', 'attrgroup-size', CURRENT_TIMESTAMP),
 ('attr-large', 'Large', 'attrgroup-size', CURRENT_TIMESTAMP), ('attr-red', 'Red', 'attrgroup-colour', CURRENT_TIMESTAMP), ('attr-blue', 'Blue', 'attrgroup-colour', CURRENT_TIMESTAMP),
 ('attr-gold', 'Gold', 'attrgroup-membership', CURRENT_TIMESTAMP);
INSERT INTO InventoryUnitGroup (id, name, lastUpdateTime) VALUES ('unitgroup-volume', 'Volume', CURRENT_TIMESTAMP);
INSERT INTO InventoryUnit (id, name, unitGroup_id, lastUpdateTime) VALUES ('unit-cup', 'cup', 'unitgroup-volume', CURRENT_TIMESTAMP), ('unit-ml', 'ml', 'unitgroup-volume', CURRENT_TIMESTAMP), ('unit-l', 'l', 'unitgroup-volume', CURRENT_TIMESTAMP);
INSERT INTO Recepie (id, name, menuItemId, lastUpdateTime) VALUES ('recipe-burger', 'Burger recipe', 'item-burger', CURRENT_TIMESTAMP), ('recipe-coffee', 'Coffee recipe', 'item-coffee', CURRENT_TIMESTAMP);
INSERT INTO MenuItem (id, name, translatedName, barcode, price, cost, visible, deleted, variant, pizzaType, hasModifiers, serviceType, buttonColorCode, textColorCode, showTextWithImage, defaultRecipeId, unit_id, taxGroup_id, parentMenuItem_id, lastUpdateTime) VALUES
 ('item-burger', 'Burger', 'Burger', '1001', 8.5, 3, TRUE, FALSE, FALSE, FALSE, TRUE, NULL, -40121, -1, TRUE, 'recipe-burger', NULL, 'tax-standard', NULL, CURRENT_TIMESTAMP),
 ('item-cola', 'Cola', 'Cola', '1002', 2, 0.5, TRUE, FALSE, FALSE, FALSE, FALSE, NULL, -7876885, -16777216, TRUE, NULL, 'unit-ml', 'tax-standard', NULL, CURRENT_TIMESTAMP),
 ('item-pizza', 'Pizza', 'Pizza', '1003', 12, 4, TRUE, FALSE, FALSE, TRUE, TRUE, NULL, -23296, -16777216, TRUE, NULL, NULL, 'tax-standard', NULL, CURRENT_TIMESTAMP),
 ('item-combo', 'Lunch Combo', 'Lunch Combo', '1004', 9.99, 3.5, TRUE, FALSE, FALSE, FALSE, FALSE, NULL, NULL, NULL, TRUE, NULL, NULL, 'tax-standard', NULL, CURRENT_TIMESTAMP),
 ('item-salad', 'Salad', 'Salad', '1005', 6.5, 2, TRUE, FALSE, FALSE, FALSE, FALSE, NULL, -7278960, -16777216, TRUE, NULL, NULL, 'tax-reduced', NULL, CURRENT_TIMESTAMP),
 ('item-coffee', 'Coffee', 'Coffee', '1006', 3, 1, TRUE, FALSE, FALSE, FALSE, FALSE, NULL, NULL, NULL, TRUE, 'recipe-coffee', 'unit-cup', 'tax-reduced', NULL, CURRENT_TIMESTAMP),
 ('item-coffee-small', 'Coffee Small', 'Small', '1007', 2.5, 1, TRUE, FALSE, TRUE, FALSE, FALSE, NULL, NULL, NULL, TRUE, 'recipe-coffee', 'unit-cup', 'tax-reduced', 'item-coffee', CURRENT_TIMESTAMP),
 ('item-coffee-medium', 'Coffee Medium', 'Medium', '1008', 3, 1, TRUE, FALSE, TRUE, FALSE, FALSE, NULL, NULL, NULL, TRUE, 'recipe-coffee', 'unit-cup', 'tax-reduced', 'item-coffee', CURRENT_TIMESTAMP),
 ('item-coffee-large', 'Coffee Large', 'Large', '1009', 3.5, 1.2, TRUE, FALSE, TRUE, FALSE, FALSE, NULL, NULL, NULL, TRUE, 'recipe-coffee', 'unit-cup', 'tax-reduced', 'item-coffee', CURRENT_TIMESTAMP),
 ('item-membership-gold', 'Gold Membership', 'Gold Membership', '2001', 50, 0, TRUE, FALSE, FALSE, FALSE, FALSE, 'MEMBERSHIP', NULL, NULL, TRUE, NULL, NULL, 'tax-free', NULL, CURRENT_TIMESTAMP),
 ('item-add-balance', 'Add Balance', 'Add Balance', '2002', 0, 0, TRUE, FALSE, FALSE, FALSE, FALSE, 'ADD_CUSTOMER_BALANCE', NULL, NULL, TRUE, NULL, NULL, 'tax-free', NULL, CURRENT_TIMESTAMP);
INSERT INTO MenuItem_Attribute (MenuItem_id, attributes_id) VALUES ('item-coffee-small', 'attr-small'), ('item-coffee-medium', 'attr-medium'), ('item-coffee-large', 'attr-large'), ('item-membership-gold', 'attr-gold');
INSERT INTO MenuItem_properties (MenuItem_id, properties_KEY, properties) VALUES ('item-burger', 'ordertype-dinein.taxgroup', 'tax-standard'), ('item-burger', 'ordertype-takeout.for_here.taxgroup', 'tax-standard'),
 ('item-burger', 'ordertype-takeout.to_go.taxgroup', 'tax-reduced');
SET REFERENTIAL_INTEGRITY TRUE;
