/*
 * Catalogues every selectable icon, pairing a drawable and a color resource with a display name,
 * an optional default category label and a string key. Callers keep the string key (iconName) and
 * turn it back into a constant with fromIconName. That method scans the constants in declaration
 * order and returns Account for any key it does not know. Constants whose category is empty have
 * no default category attached, and the others each carry a distinct category label. No two
 * constants share an iconName, so the scan has at most one match.
 */
package com.soltarex.jombudget.icons;

import com.soltarex.jombudget.R;

/**
 * Declaration order sets each constant's ordinal() and the order values() returns, so inserting a
 * constant in the middle shifts the ordinal of every later constant and changes the order
 * fromIconName scans them in.
 */
public enum CategoryIcon {
    Airplane("Airplane", "",  R.drawable.ic_airplane, R.color.color34, "ic_airplane"),
    Balloon("Balloon", "",  R.drawable.ic_balloon, R.color.color35, "ic_balloon"),
    Bike("Bike", "",  R.drawable.ic_bike, R.color.color36, "ic_bike"),
    /**
     * Each entry lists, in constructor order, the itemName, the default category label (empty when
     * none), the drawable, the color resource, and the iconName key that fromIconName matches.
     */
    Block("Block", "Tax", R.drawable.ic_block, R.color.color1, "ic_block"),
    Books("Books", "",  R.drawable.ic_books, R.color.color37, "ic_books"),
    Books2("Books2", "", R.drawable.ic_books2, R.color.color38, "ic_books2"),
    Books3("Books3", "Books", R.drawable.ic_books3, R.color.color2, "ic_books3"),
    Boot("Boot", "", R.drawable.ic_boot, R.color.color39, "ic_boot"),
    Boy("Boy", "", R.drawable.ic_boy, R.color.color40, "ic_boy"),
    Briefcase("Briefcase", "", R.drawable.ic_briefcase, R.color.color41, "ic_briefcase"),
    Burger("Burger", "Food & Drinks", R.drawable.ic_burger, R.color.color14, "ic_burger"),
    Bus("Bus", "Transport", R.drawable.ic_bus, R.color.color4, "ic_bus"),
    Businessman("Businessman", "", R.drawable.ic_businessman, R.color.color42, "ic_businessman"),
    Buy("Buy", "Donation", R.drawable.ic_buy, R.color.color5, "ic_buy"),
    Cake("Cake", "", R.drawable.ic_cake, R.color.color43, "ic_cake"),
    Camera("Camera", "", R.drawable.ic_camera, R.color.color44, "ic_camera"),
    Car1("Car1", "Car", R.drawable.ic_car1, R.color.color6, "ic_car1"),
    Car3("Car3", "", R.drawable.ic_car3, R.color.color45, "ic_car3"),
    Cat("Cat", "Pets", R.drawable.ic_cat, R.color.color7, "ic_cat"),
    Chocolate("Chocolate", "", R.drawable.ic_chocolate, R.color.color46, "ic_chocolate"),
    Clothes("Clothes", "Clothing", R.drawable.ic_clothes, R.color.color8, "ic_clothes"),
    Coat("Coat", "", R.drawable.ic_coat, R.color.color47, "ic_coat"),
    Coins("Coins", "", R.drawable.ic_coins, R.color.color48, "ic_coins"),
    Coke("Coke", "", R.drawable.ic_coke, R.color.color49, "ic_coke"),
    Computer("Computer", "PC & Gadget", R.drawable.ic_computer, R.color.color9, "ic_computer"),
    CreditCard1("CreditCard1", "", R.drawable.ic_creditcard1, R.color.color50, "ic_creditcard1"),
    CreditCard2("CreditCard2", "", R.drawable.ic_creditcard2, R.color.color51, "ic_creditcard2"),
    Cup("Cup", "", R.drawable.ic_cup, R.color.color52, "ic_cup"),
    /**
     * itemName and iconName differ here: the key looked up is ic_customer_service, not Customer,
     * so passing getItemName where getIconName is expected makes fromIconName return Account.
     */
    Customer("Customer", "", R.drawable.ic_customer_service, R.color.color53, "ic_customer_service"),
    Deodorant("Deodorant", "", R.drawable.ic_deodorant, R.color.color54, "ic_deodorant"),
    Fairground("Fairground", "", R.drawable.ic_fairground, R.color.color55, "ic_fairground"),
    Family("Family", "Family", R.drawable.ic_family, R.color.color10, "ic_family"),
    Ferriswheel("Ferriswheel", "Games", R.drawable.ic_ferris_wheel, R.color.color11, "ic_ferris_wheel"),
    GasPump("GasPump", "Fuel", R.drawable.ic_gas_pump, R.color.color12, "ic_gas_pump"),
    GasStation("GasStation", "", R.drawable.ic_gas_station, R.color.color56, "ic_gas_station"),
    Gift1("Gift1", "Gifts", R.drawable.ic_gift1, R.color.color13, "ic_gift1"),
    Gift2("Gift2", "", R.drawable.ic_gift2, R.color.color57, "ic_gift2"),
    Girl("Girl", "Children", R.drawable.ic_girl, R.color.color15, "ic_girl"),
    Graduates("Graduates", "", R.drawable.ic_graduates, R.color.color58, "ic_graduates"),
    Graduation("Graduation", "", R.drawable.ic_graduation, R.color.color59, "ic_graduation"),
    HighHeel("HighHeel", "", R.drawable.ic_high_heel, R.color.color60, "ic_high_heel"),
    Hospital1("Hospital1", "", R.drawable.ic_hospital1, R.color.color61, "ic_hospital1"),
    Hospital2("Hospital2", "", R.drawable.ic_hospital2, R.color.color62, "ic_hospital2"),
    Hospital3("Hospital3", "", R.drawable.ic_hospital3, R.color.color63, "ic_hospital3"),
    Hospital4("Hospital4", "Health", R.drawable.ic_hospital4, R.color.color27, "ic_hospital4"),
    HotBalloon("HotBalloon", "", R.drawable.ic_hot_balloon, R.color.color64, "ic_hot_balloon"),
    Hotel2("Hotel2", "", R.drawable.ic_hotel2, R.color.color65, "ic_hotel2"),
    Hotel3("Hotel3", "Holiday & Hotel", R.drawable.ic_hotel3, R.color.color16, "ic_hotel3"),
    House1("House1", "Home", R.drawable.ic_house1, R.color.color17, "ic_house1"),
    Investment("Investment", "Investment", R.drawable.ic_investment, R.color.color18, "ic_investment"),
    Invoice("Invoice", "Insurance", R.drawable.ic_invoice, R.color.color19, "ic_invoice"),
    Jacket("Jacket", "", R.drawable.ic_jacket, R.color.color66, "ic_jacket"),
    Lipstick("Lipstick", "Cosmetics", R.drawable.ic_lipstick, R.color.color20, "ic_lipstick"),
    Loan("Loan", "Loan", R.drawable.ic_loan, R.color.color21, "ic_loan"),
    Medicine("Medicine", "", R.drawable.ic_medicine, R.color.color67, "ic_medicine"),
    Money1("Money1", "", R.drawable.ic_money1, R.color.color68, "ic_money1"),
    Money2("Money2", "Salary", R.drawable.ic_money2, R.color.color69, "ic_money2"),
    Money3("Money3", "Debt", R.drawable.ic_money3, R.color.color22, "ic_money3"),
    Money4("Money4", "", R.drawable.ic_money4, R.color.color23, "ic_money4"),
    Money5("Money5", "", R.drawable.ic_money5, R.color.color70, "ic_money5"),
    Money6("Money6", "", R.drawable.ic_money6, R.color.color71, "ic_money6"),
    Mortarboard("Mortarboard", "", R.drawable.ic_mortarboard, R.color.color72, "ic_mortarboard"),
    Open("Open", "Bill", R.drawable.ic_open, R.color.color24, "ic_open"),
    /**
     * The constant name Education does not match its drawable or key, which are both
     * ic_presentation; lookups go by the key, not the constant name.
     */
    Education("Education", "Education", R.drawable.ic_presentation, R.color.color25, "ic_presentation"),
    /**
     * The key here is ic_rent with no digit, while the next constant's key is ic_rent2, so the key
     * cannot be built from the constant name.
     */
    Rent1("Rent1", "Rent", R.drawable.ic_rent, R.color.color26, "ic_rent"),
    Rent2("Rent2", "", R.drawable.ic_rent2, R.color.color73, "ic_rent2"),
    School("School", "", R.drawable.ic_school, R.color.color74, "ic_school"),
    Shirt1("Shirt1", "", R.drawable.ic_shirt1, R.color.color75, "ic_shirt1"),
    Singer("Singer", "Entertainment", R.drawable.ic_singer, R.color.color29, "ic_singer"),
    Shoe1("Shoe1", "Shoes", R.drawable.ic_shoe1, R.color.color28, "ic_shoe1"),
    Shoe2("Shoe2", "", R.drawable.ic_shoe2, R.color.color76, "ic_shoe2"),
    Shop("Shop", "", R.drawable.ic_shop, R.color.color77, "ic_shop"),
    ShopBasket("ShopBasket", "", R.drawable.ic_shopping_basket, R.color.color78, "ic_shopping_basket"),
    ShopCart("ShopCart", "", R.drawable.ic_shopping_cart, R.color.color79, "ic_shopping_cart"),
    ShopOnline("ShopOnline", "", R.drawable.ic_shopping_online, R.color.color80, "ic_shopping_online"),
    Sunglasses("Sunglasses", "Accessories", R.drawable.ic_sunglasses, R.color.color3, "ic_sunglasses"),
    Team("Team", "Personal", R.drawable.ic_team, R.color.color30, "ic_team"),
    TrafficSign("TrafficSign", "Toll", R.drawable.ic_traffic_sign, R.color.color31, "ic_traffic_sign"),
    Umbrella1("Umbrella1", "", R.drawable.ic_umbrella, R.color.color81, "ic_umbrella"),
    Umbrella2("Umbrella2", "", R.drawable.ic_umbrella2, R.color.color82, "ic_umbrella2"),
    Wallet("Wallet", "", R.drawable.ic_wallet, R.color.color83, "ic_wallet"),
    /**
     * Fitness is keyed by ic_weightlifting, another case where the key is unrelated to the
     * constant name.
     */
    Fitness("Fitness", "Fitness", R.drawable.ic_weightlifting, R.color.color32, "ic_weightlifting"),
    Wristwatch("Wristwatch", "", R.drawable.ic_wristwatch, R.color.color84, "ic_wristwatch"),
    Help("Help", "Other", R.drawable.ic_help, R.color.color33, "ic_help"),
    /**
     * Transfer and Account carry empty categories; Account is also the result fromIconName returns
     * for unknown keys, so any unmatched or null key resolves to it.
     */
    Transfer("Transfer", "", R.drawable.ic_transfer, R.color.color86, "ic_transfer"),
    Account("Account", "", R.drawable.ic_account, R.color.color85, "ic_account");



    /**
     * In every entry itemName equals the constant's own name, so name() returns the same string.
     */
    private final String itemName;
    /**
     * Empty string, never null, when the icon has no default category, so a check for "no
     * category" has to test for emptiness rather than null.
     */
    private final String category;
    /**
     * Both this and colorRes are Android resource ids from R; colorRes identifies a color
     * resource, not an ARGB value, so it must be resolved through Resources before it can be
     * drawn.
     */
    private final int iconRes;
    private final int colorRes;
    private final String iconName;

    CategoryIcon(String itemName, String category, int iconRes, int colorRes, String iconName) {
        this.itemName = itemName;
        this.category = category;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.iconName = iconName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getCategory() {
        return category;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * Linear scan over values(), which allocates a fresh array on each call. Comparison is exact
     * and case-sensitive, so "ic_bus" yields Bus, while "IC_BUS", "ic_car2" or null all fall
     * through to Account. Because equals is called on the constant's own key, a null argument
     * raises no exception.
     */
    public static CategoryIcon fromIconName(String iconName) {
        for (CategoryIcon icon : CategoryIcon.values()) {

            if (icon.getIconName().equals(iconName)) {
                return icon;
            }
        }

        // falls back to Account when no icon matches
        return CategoryIcon.Account;
    }
}
