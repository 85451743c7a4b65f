/*
 * Gives each of 475 lowercase, underscore-separated names a fixed int value, with nothing but the
 * table: no methods, no lookup from a string, no mutable state. The values run from 2131230732 to
 * 2131231206 and rise by exactly one per declaration. The declarations are sorted in ASCII order
 * of the part after the shared prefix, so value order and name order match. Every field is a
 * static final int set from a literal, which makes it a compile-time constant that javac copies
 * into each class reading it. Editing a value here therefore has no effect on code compiled
 * earlier until that code is rebuilt.
 */
package tzdata.raw;

/**
 * The class is final, so it cannot be subclassed, and every member is static, so readers write
 * TzdataRawIds.name directly. Any of these fields may serve as a case label in a switch, because
 * each is a constant expression and no two share a value. Inserting a name in its sorted place
 * while keeping the one-step pattern moves every later value up by one. Classes that inlined the
 * old numbers must then be recompiled, or they will hold values that now belong to a different
 * name.
 */
public final class TzdataRawIds {
    /**
     * The africa names open the table and take 54 consecutive values, 2131230732 through
     * 2131230785. Every later value is this first one plus the number of declarations between
     * them. For example, asia_muscat sits 268 places further down, so it is 2131230732 + 268 =
     * 2131231000.
     */
    public static final int joda_time_android_tzdata_africa_abidjan = 2131230732;

    public static final int joda_time_android_tzdata_africa_accra = 2131230733;

    public static final int joda_time_android_tzdata_africa_addis_ababa = 2131230734;

    public static final int joda_time_android_tzdata_africa_algiers = 2131230735;

    public static final int joda_time_android_tzdata_africa_asmara = 2131230736;

    /**
     * asmera follows asmara as its own constant, one higher at 2131230737 against 2131230736. The
     * table stores no link between similarly spelled names, so code that wants to treat two of
     * them alike has to name both values itself.
     */
    public static final int joda_time_android_tzdata_africa_asmera = 2131230737;

    public static final int joda_time_android_tzdata_africa_bamako = 2131230738;

    public static final int joda_time_android_tzdata_africa_bangui = 2131230739;

    public static final int joda_time_android_tzdata_africa_banjul = 2131230740;

    public static final int joda_time_android_tzdata_africa_bissau = 2131230741;

    public static final int joda_time_android_tzdata_africa_blantyre = 2131230742;

    public static final int joda_time_android_tzdata_africa_brazzaville = 2131230743;

    public static final int joda_time_android_tzdata_africa_bujumbura = 2131230744;

    public static final int joda_time_android_tzdata_africa_cairo = 2131230745;

    public static final int joda_time_android_tzdata_africa_casablanca = 2131230746;

    public static final int joda_time_android_tzdata_africa_ceuta = 2131230747;

    public static final int joda_time_android_tzdata_africa_conakry = 2131230748;

    public static final int joda_time_android_tzdata_africa_dakar = 2131230749;

    public static final int joda_time_android_tzdata_africa_dar_es_salaam = 2131230750;

    public static final int joda_time_android_tzdata_africa_djibouti = 2131230751;

    public static final int joda_time_android_tzdata_africa_douala = 2131230752;

    public static final int joda_time_android_tzdata_africa_el_aaiun = 2131230753;

    public static final int joda_time_android_tzdata_africa_freetown = 2131230754;

    public static final int joda_time_android_tzdata_africa_gaborone = 2131230755;

    public static final int joda_time_android_tzdata_africa_harare = 2131230756;

    public static final int joda_time_android_tzdata_africa_johannesburg = 2131230757;

    public static final int joda_time_android_tzdata_africa_juba = 2131230758;

    public static final int joda_time_android_tzdata_africa_kampala = 2131230759;

    public static final int joda_time_android_tzdata_africa_khartoum = 2131230760;

    public static final int joda_time_android_tzdata_africa_kigali = 2131230761;

    public static final int joda_time_android_tzdata_africa_kinshasa = 2131230762;

    public static final int joda_time_android_tzdata_africa_lagos = 2131230763;

    public static final int joda_time_android_tzdata_africa_libreville = 2131230764;

    public static final int joda_time_android_tzdata_africa_lome = 2131230765;

    public static final int joda_time_android_tzdata_africa_luanda = 2131230766;

    public static final int joda_time_android_tzdata_africa_lubumbashi = 2131230767;

    public static final int joda_time_android_tzdata_africa_lusaka = 2131230768;

    public static final int joda_time_android_tzdata_africa_malabo = 2131230769;

    public static final int joda_time_android_tzdata_africa_maputo = 2131230770;

    public static final int joda_time_android_tzdata_africa_maseru = 2131230771;

    public static final int joda_time_android_tzdata_africa_mbabane = 2131230772;

    public static final int joda_time_android_tzdata_africa_mogadishu = 2131230773;

    public static final int joda_time_android_tzdata_africa_monrovia = 2131230774;

    public static final int joda_time_android_tzdata_africa_nairobi = 2131230775;

    public static final int joda_time_android_tzdata_africa_ndjamena = 2131230776;

    public static final int joda_time_android_tzdata_africa_niamey = 2131230777;

    public static final int joda_time_android_tzdata_africa_nouakchott = 2131230778;

    public static final int joda_time_android_tzdata_africa_ouagadougou = 2131230779;

    public static final int joda_time_android_tzdata_africa_porto_novo = 2131230780;

    public static final int joda_time_android_tzdata_africa_sao_tome = 2131230781;

    /**
     * timbuktu lands between sao_tome and tripoli purely by spelling: "s" sorts before "t", and
     * then "ti" before "tr". That places it at 2131230782.
     */
    public static final int joda_time_android_tzdata_africa_timbuktu = 2131230782;

    public static final int joda_time_android_tzdata_africa_tripoli = 2131230783;

    public static final int joda_time_android_tzdata_africa_tunis = 2131230784;

    /**
     * windhoek closes the africa run at 2131230785, and the next value, 2131230786, begins the
     * america names with no gap. All groups share one unbroken numbering rather than separate
     * per-prefix ranges.
     */
    public static final int joda_time_android_tzdata_africa_windhoek = 2131230785;

    /**
     * The america names form the largest group: 151 constants from 2131230786 to 2131230936.
     * Nested names such as argentina, indiana, kentucky and north_dakota stay inside this run
     * because they sort among the other america entries.
     */
    public static final int joda_time_android_tzdata_america_adak = 2131230786;

    public static final int joda_time_android_tzdata_america_anchorage = 2131230787;

    public static final int joda_time_android_tzdata_america_anguilla = 2131230788;

    public static final int joda_time_android_tzdata_america_antigua = 2131230789;

    /**
     * araguaina comes before the argentina block because "arag" sorts before "arge" in ASCII, so
     * the nested names start one value later, at 2131230791.
     */
    public static final int joda_time_android_tzdata_america_araguaina = 2131230790;

    /**
     * The argentina names take 13 consecutive values, 2131230791 to 2131230803. The run resumes
     * with aruba at 2131230804, because "arg" sorts before "aru".
     */
    public static final int joda_time_android_tzdata_america_argentina_buenos_aires = 2131230791;

    public static final int joda_time_android_tzdata_america_argentina_catamarca = 2131230792;

    public static final int joda_time_android_tzdata_america_argentina_comodrivadavia = 2131230793;

    public static final int joda_time_android_tzdata_america_argentina_cordoba = 2131230794;

    public static final int joda_time_android_tzdata_america_argentina_jujuy = 2131230795;

    public static final int joda_time_android_tzdata_america_argentina_la_rioja = 2131230796;

    public static final int joda_time_android_tzdata_america_argentina_mendoza = 2131230797;

    public static final int joda_time_android_tzdata_america_argentina_rio_gallegos = 2131230798;

    public static final int joda_time_android_tzdata_america_argentina_salta = 2131230799;

    public static final int joda_time_android_tzdata_america_argentina_san_juan = 2131230800;

    public static final int joda_time_android_tzdata_america_argentina_san_luis = 2131230801;

    public static final int joda_time_android_tzdata_america_argentina_tucuman = 2131230802;

    public static final int joda_time_android_tzdata_america_argentina_ushuaia = 2131230803;

    public static final int joda_time_android_tzdata_america_aruba = 2131230804;

    public static final int joda_time_android_tzdata_america_asuncion = 2131230805;

    public static final int joda_time_android_tzdata_america_atikokan = 2131230806;

    public static final int joda_time_android_tzdata_america_bahia = 2131230807;

    /**
     * bahia_banderas follows bahia directly because a name that is a prefix of another sorts
     * first. Their values are 2131230807 and 2131230808.
     */
    public static final int joda_time_android_tzdata_america_bahia_banderas = 2131230808;

    public static final int joda_time_android_tzdata_america_barbados = 2131230809;

    public static final int joda_time_android_tzdata_america_belem = 2131230810;

    public static final int joda_time_android_tzdata_america_belize = 2131230811;

    public static final int joda_time_android_tzdata_america_blanc_sablon = 2131230812;

    public static final int joda_time_android_tzdata_america_boa_vista = 2131230813;

    public static final int joda_time_android_tzdata_america_bogota = 2131230814;

    public static final int joda_time_android_tzdata_america_boise = 2131230815;

    public static final int joda_time_android_tzdata_america_cambridge_bay = 2131230816;

    public static final int joda_time_android_tzdata_america_campo_grande = 2131230817;

    public static final int joda_time_android_tzdata_america_cancun = 2131230818;

    public static final int joda_time_android_tzdata_america_caracas = 2131230819;

    public static final int joda_time_android_tzdata_america_cayenne = 2131230820;

    public static final int joda_time_android_tzdata_america_cayman = 2131230821;

    public static final int joda_time_android_tzdata_america_chicago = 2131230822;

    public static final int joda_time_android_tzdata_america_chihuahua = 2131230823;

    public static final int joda_time_android_tzdata_america_coral_harbour = 2131230824;

    public static final int joda_time_android_tzdata_america_costa_rica = 2131230825;

    public static final int joda_time_android_tzdata_america_creston = 2131230826;

    public static final int joda_time_android_tzdata_america_cuiaba = 2131230827;

    public static final int joda_time_android_tzdata_america_curacao = 2131230828;

    public static final int joda_time_android_tzdata_america_danmarkshavn = 2131230829;

    /**
     * dawson and dawson_creek follow the same prefix rule, taking 2131230830 and 2131230831.
     */
    public static final int joda_time_android_tzdata_america_dawson = 2131230830;

    public static final int joda_time_android_tzdata_america_dawson_creek = 2131230831;

    public static final int joda_time_android_tzdata_america_denver = 2131230832;

    public static final int joda_time_android_tzdata_america_detroit = 2131230833;

    public static final int joda_time_android_tzdata_america_dominica = 2131230834;

    public static final int joda_time_android_tzdata_america_edmonton = 2131230835;

    public static final int joda_time_android_tzdata_america_eirunepe = 2131230836;

    public static final int joda_time_android_tzdata_america_el_salvador = 2131230837;

    public static final int joda_time_android_tzdata_america_ensenada = 2131230838;

    public static final int joda_time_android_tzdata_america_fortaleza = 2131230839;

    public static final int joda_time_android_tzdata_america_glace_bay = 2131230840;

    public static final int joda_time_android_tzdata_america_godthab = 2131230841;

    public static final int joda_time_android_tzdata_america_goose_bay = 2131230842;

    public static final int joda_time_android_tzdata_america_grand_turk = 2131230843;

    public static final int joda_time_android_tzdata_america_grenada = 2131230844;

    public static final int joda_time_android_tzdata_america_guadeloupe = 2131230845;

    public static final int joda_time_android_tzdata_america_guatemala = 2131230846;

    public static final int joda_time_android_tzdata_america_guayaquil = 2131230847;

    public static final int joda_time_android_tzdata_america_guyana = 2131230848;

    public static final int joda_time_android_tzdata_america_halifax = 2131230849;

    public static final int joda_time_android_tzdata_america_havana = 2131230850;

    public static final int joda_time_android_tzdata_america_hermosillo = 2131230851;

    /**
     * The indiana names take 8 consecutive values, 2131230852 to 2131230859, between hermosillo
     * and inuvik, since "ind" sorts before "inu".
     */
    public static final int joda_time_android_tzdata_america_indiana_indianapolis = 2131230852;

    public static final int joda_time_android_tzdata_america_indiana_knox = 2131230853;

    public static final int joda_time_android_tzdata_america_indiana_marengo = 2131230854;

    public static final int joda_time_android_tzdata_america_indiana_petersburg = 2131230855;

    public static final int joda_time_android_tzdata_america_indiana_tell_city = 2131230856;

    public static final int joda_time_android_tzdata_america_indiana_vevay = 2131230857;

    public static final int joda_time_android_tzdata_america_indiana_vincennes = 2131230858;

    public static final int joda_time_android_tzdata_america_indiana_winamac = 2131230859;

    public static final int joda_time_android_tzdata_america_inuvik = 2131230860;

    public static final int joda_time_android_tzdata_america_iqaluit = 2131230861;

    public static final int joda_time_android_tzdata_america_jamaica = 2131230862;

    public static final int joda_time_android_tzdata_america_juneau = 2131230863;

    /**
     * The two kentucky names take 2131230864 and 2131230865, right after juneau and before
     * kralendijk.
     */
    public static final int joda_time_android_tzdata_america_kentucky_louisville = 2131230864;

    public static final int joda_time_android_tzdata_america_kentucky_monticello = 2131230865;

    public static final int joda_time_android_tzdata_america_kralendijk = 2131230866;

    public static final int joda_time_android_tzdata_america_la_paz = 2131230867;

    public static final int joda_time_android_tzdata_america_lima = 2131230868;

    public static final int joda_time_android_tzdata_america_los_angeles = 2131230869;

    public static final int joda_time_android_tzdata_america_lower_princes = 2131230870;

    public static final int joda_time_android_tzdata_america_maceio = 2131230871;

    public static final int joda_time_android_tzdata_america_managua = 2131230872;

    public static final int joda_time_android_tzdata_america_manaus = 2131230873;

    public static final int joda_time_android_tzdata_america_marigot = 2131230874;

    public static final int joda_time_android_tzdata_america_martinique = 2131230875;

    public static final int joda_time_android_tzdata_america_matamoros = 2131230876;

    public static final int joda_time_android_tzdata_america_mazatlan = 2131230877;

    public static final int joda_time_android_tzdata_america_menominee = 2131230878;

    public static final int joda_time_android_tzdata_america_merida = 2131230879;

    public static final int joda_time_android_tzdata_america_metlakatla = 2131230880;

    public static final int joda_time_android_tzdata_america_mexico_city = 2131230881;

    public static final int joda_time_android_tzdata_america_miquelon = 2131230882;

    public static final int joda_time_android_tzdata_america_moncton = 2131230883;

    public static final int joda_time_android_tzdata_america_monterrey = 2131230884;

    public static final int joda_time_android_tzdata_america_montevideo = 2131230885;

    /**
     * montreal follows montevideo because "monte" sorts before "montr", giving 2131230886 after
     * 2131230885.
     */
    public static final int joda_time_android_tzdata_america_montreal = 2131230886;

    public static final int joda_time_android_tzdata_america_montserrat = 2131230887;

    public static final int joda_time_android_tzdata_america_nassau = 2131230888;

    public static final int joda_time_android_tzdata_america_new_york = 2131230889;

    public static final int joda_time_android_tzdata_america_nipigon = 2131230890;

    public static final int joda_time_android_tzdata_america_nome = 2131230891;

    public static final int joda_time_android_tzdata_america_noronha = 2131230892;

    /**
     * The three north_dakota names take 2131230893 through 2131230895. They sit after noronha,
     * since "noro" sorts before "nort", and before ojinaga.
     */
    public static final int joda_time_android_tzdata_america_north_dakota_beulah = 2131230893;

    public static final int joda_time_android_tzdata_america_north_dakota_center = 2131230894;

    public static final int joda_time_android_tzdata_america_north_dakota_new_salem = 2131230895;

    public static final int joda_time_android_tzdata_america_ojinaga = 2131230896;

    public static final int joda_time_android_tzdata_america_panama = 2131230897;

    public static final int joda_time_android_tzdata_america_pangnirtung = 2131230898;

    public static final int joda_time_android_tzdata_america_paramaribo = 2131230899;

    public static final int joda_time_android_tzdata_america_phoenix = 2131230900;

    public static final int joda_time_android_tzdata_america_port_au_prince = 2131230901;

    /**
     * port_of_spain precedes porto_velho because the underscore character (0x5F) sorts before "o"
     * (0x6F). That gives 2131230902 and 2131230903, and port_au_prince comes just before both at
     * 2131230901.
     */
    public static final int joda_time_android_tzdata_america_port_of_spain = 2131230902;

    public static final int joda_time_android_tzdata_america_porto_velho = 2131230903;

    public static final int joda_time_android_tzdata_america_puerto_rico = 2131230904;

    public static final int joda_time_android_tzdata_america_rainy_river = 2131230905;

    public static final int joda_time_android_tzdata_america_rankin_inlet = 2131230906;

    public static final int joda_time_android_tzdata_america_recife = 2131230907;

    public static final int joda_time_android_tzdata_america_regina = 2131230908;

    public static final int joda_time_android_tzdata_america_resolute = 2131230909;

    public static final int joda_time_android_tzdata_america_rio_branco = 2131230910;

    public static final int joda_time_android_tzdata_america_rosario = 2131230911;

    /**
     * santa_isabel precedes santarem for the same underscore rule ("santa_" against "santar"),
     * giving 2131230912 and 2131230913. santiago follows at 2131230914 because "santi" sorts after
     * "santa".
     */
    public static final int joda_time_android_tzdata_america_santa_isabel = 2131230912;

    public static final int joda_time_android_tzdata_america_santarem = 2131230913;

    public static final int joda_time_android_tzdata_america_santiago = 2131230914;

    public static final int joda_time_android_tzdata_america_santo_domingo = 2131230915;

    public static final int joda_time_android_tzdata_america_sao_paulo = 2131230916;

    public static final int joda_time_android_tzdata_america_scoresbysund = 2131230917;

    public static final int joda_time_android_tzdata_america_sitka = 2131230918;

    public static final int joda_time_android_tzdata_america_st_barthelemy = 2131230919;

    public static final int joda_time_android_tzdata_america_st_johns = 2131230920;

    public static final int joda_time_android_tzdata_america_st_kitts = 2131230921;

    public static final int joda_time_android_tzdata_america_st_lucia = 2131230922;

    public static final int joda_time_android_tzdata_america_st_thomas = 2131230923;

    public static final int joda_time_android_tzdata_america_st_vincent = 2131230924;

    public static final int joda_time_android_tzdata_america_swift_current = 2131230925;

    public static final int joda_time_android_tzdata_america_tegucigalpa = 2131230926;

    public static final int joda_time_android_tzdata_america_thule = 2131230927;

    public static final int joda_time_android_tzdata_america_thunder_bay = 2131230928;

    public static final int joda_time_android_tzdata_america_tijuana = 2131230929;

    public static final int joda_time_android_tzdata_america_toronto = 2131230930;

    public static final int joda_time_android_tzdata_america_tortola = 2131230931;

    public static final int joda_time_android_tzdata_america_vancouver = 2131230932;

    public static final int joda_time_android_tzdata_america_whitehorse = 2131230933;

    public static final int joda_time_android_tzdata_america_winnipeg = 2131230934;

    public static final int joda_time_android_tzdata_america_yakutat = 2131230935;

    /**
     * yellowknife ends the america run at 2131230936, the 205th constant counted from the start of
     * the table.
     */
    public static final int joda_time_android_tzdata_america_yellowknife = 2131230936;

    /**
     * The antarctica names take 12 values, 2131230937 to 2131230948, placed after america since
     * "am" sorts before "an".
     */
    public static final int joda_time_android_tzdata_antarctica_casey = 2131230937;

    public static final int joda_time_android_tzdata_antarctica_davis = 2131230938;

    public static final int joda_time_android_tzdata_antarctica_dumontdurville = 2131230939;

    public static final int joda_time_android_tzdata_antarctica_macquarie = 2131230940;

    public static final int joda_time_android_tzdata_antarctica_mawson = 2131230941;

    public static final int joda_time_android_tzdata_antarctica_mcmurdo = 2131230942;

    public static final int joda_time_android_tzdata_antarctica_palmer = 2131230943;

    public static final int joda_time_android_tzdata_antarctica_rothera = 2131230944;

    public static final int joda_time_android_tzdata_antarctica_south_pole = 2131230945;

    public static final int joda_time_android_tzdata_antarctica_syowa = 2131230946;

    public static final int joda_time_android_tzdata_antarctica_troll = 2131230947;

    public static final int joda_time_android_tzdata_antarctica_vostok = 2131230948;

    /**
     * The asia names take 85 values, 2131230949 to 2131231033. Within them, chongqing precedes
     * chungking ("cho" sorts before "chu"), and each keeps its own value, 2131230965 and
     * 2131230966.
     */
    public static final int joda_time_android_tzdata_asia_aden = 2131230949;

    public static final int joda_time_android_tzdata_asia_almaty = 2131230950;

    public static final int joda_time_android_tzdata_asia_amman = 2131230951;

    public static final int joda_time_android_tzdata_asia_anadyr = 2131230952;

    public static final int joda_time_android_tzdata_asia_aqtau = 2131230953;

    public static final int joda_time_android_tzdata_asia_aqtobe = 2131230954;

    public static final int joda_time_android_tzdata_asia_ashgabat = 2131230955;

    public static final int joda_time_android_tzdata_asia_baghdad = 2131230956;

    public static final int joda_time_android_tzdata_asia_bahrain = 2131230957;

    public static final int joda_time_android_tzdata_asia_baku = 2131230958;

    public static final int joda_time_android_tzdata_asia_bangkok = 2131230959;

    public static final int joda_time_android_tzdata_asia_beirut = 2131230960;

    public static final int joda_time_android_tzdata_asia_bishkek = 2131230961;

    public static final int joda_time_android_tzdata_asia_brunei = 2131230962;

    public static final int joda_time_android_tzdata_asia_chita = 2131230963;

    public static final int joda_time_android_tzdata_asia_choibalsan = 2131230964;

    public static final int joda_time_android_tzdata_asia_chongqing = 2131230965;

    public static final int joda_time_android_tzdata_asia_chungking = 2131230966;

    public static final int joda_time_android_tzdata_asia_colombo = 2131230967;

    public static final int joda_time_android_tzdata_asia_damascus = 2131230968;

    public static final int joda_time_android_tzdata_asia_dhaka = 2131230969;

    public static final int joda_time_android_tzdata_asia_dili = 2131230970;

    public static final int joda_time_android_tzdata_asia_dubai = 2131230971;

    public static final int joda_time_android_tzdata_asia_dushanbe = 2131230972;

    public static final int joda_time_android_tzdata_asia_gaza = 2131230973;

    public static final int joda_time_android_tzdata_asia_hanoi = 2131230974;

    public static final int joda_time_android_tzdata_asia_harbin = 2131230975;

    public static final int joda_time_android_tzdata_asia_hebron = 2131230976;

    /**
     * ho_chi_minh precedes hong_kong because the underscore sorts before "n", giving 2131230977
     * and 2131230978.
     */
    public static final int joda_time_android_tzdata_asia_ho_chi_minh = 2131230977;

    public static final int joda_time_android_tzdata_asia_hong_kong = 2131230978;

    public static final int joda_time_android_tzdata_asia_hovd = 2131230979;

    public static final int joda_time_android_tzdata_asia_irkutsk = 2131230980;

    public static final int joda_time_android_tzdata_asia_istanbul = 2131230981;

    public static final int joda_time_android_tzdata_asia_jakarta = 2131230982;

    public static final int joda_time_android_tzdata_asia_jayapura = 2131230983;

    public static final int joda_time_android_tzdata_asia_jerusalem = 2131230984;

    public static final int joda_time_android_tzdata_asia_kabul = 2131230985;

    public static final int joda_time_android_tzdata_asia_kamchatka = 2131230986;

    public static final int joda_time_android_tzdata_asia_karachi = 2131230987;

    public static final int joda_time_android_tzdata_asia_kashgar = 2131230988;

    public static final int joda_time_android_tzdata_asia_kathmandu = 2131230989;

    public static final int joda_time_android_tzdata_asia_khandyga = 2131230990;

    public static final int joda_time_android_tzdata_asia_kolkata = 2131230991;

    public static final int joda_time_android_tzdata_asia_krasnoyarsk = 2131230992;

    public static final int joda_time_android_tzdata_asia_kuala_lumpur = 2131230993;

    public static final int joda_time_android_tzdata_asia_kuching = 2131230994;

    public static final int joda_time_android_tzdata_asia_kuwait = 2131230995;

    public static final int joda_time_android_tzdata_asia_macau = 2131230996;

    public static final int joda_time_android_tzdata_asia_magadan = 2131230997;

    public static final int joda_time_android_tzdata_asia_makassar = 2131230998;

    public static final int joda_time_android_tzdata_asia_manila = 2131230999;

    /**
     * The step stays one across decimal boundaries: manila is 2131230999 and muscat is 2131231000.
     * A constant's position in the table is therefore its value minus 2131230732, here 268.
     */
    public static final int joda_time_android_tzdata_asia_muscat = 2131231000;

    public static final int joda_time_android_tzdata_asia_nicosia = 2131231001;

    public static final int joda_time_android_tzdata_asia_novokuznetsk = 2131231002;

    public static final int joda_time_android_tzdata_asia_novosibirsk = 2131231003;

    public static final int joda_time_android_tzdata_asia_omsk = 2131231004;

    public static final int joda_time_android_tzdata_asia_oral = 2131231005;

    public static final int joda_time_android_tzdata_asia_phnom_penh = 2131231006;

    public static final int joda_time_android_tzdata_asia_pontianak = 2131231007;

    public static final int joda_time_android_tzdata_asia_pyongyang = 2131231008;

    public static final int joda_time_android_tzdata_asia_qatar = 2131231009;

    public static final int joda_time_android_tzdata_asia_qyzylorda = 2131231010;

    public static final int joda_time_android_tzdata_asia_rangoon = 2131231011;

    public static final int joda_time_android_tzdata_asia_riyadh = 2131231012;

    public static final int joda_time_android_tzdata_asia_sakhalin = 2131231013;

    public static final int joda_time_android_tzdata_asia_samarkand = 2131231014;

    public static final int joda_time_android_tzdata_asia_seoul = 2131231015;

    public static final int joda_time_android_tzdata_asia_shanghai = 2131231016;

    public static final int joda_time_android_tzdata_asia_singapore = 2131231017;

    public static final int joda_time_android_tzdata_asia_srednekolymsk = 2131231018;

    public static final int joda_time_android_tzdata_asia_taipei = 2131231019;

    public static final int joda_time_android_tzdata_asia_tashkent = 2131231020;

    public static final int joda_time_android_tzdata_asia_tbilisi = 2131231021;

    public static final int joda_time_android_tzdata_asia_tehran = 2131231022;

    public static final int joda_time_android_tzdata_asia_tel_aviv = 2131231023;

    public static final int joda_time_android_tzdata_asia_thimphu = 2131231024;

    public static final int joda_time_android_tzdata_asia_tokyo = 2131231025;

    public static final int joda_time_android_tzdata_asia_ulaanbaatar = 2131231026;

    public static final int joda_time_android_tzdata_asia_urumqi = 2131231027;

    public static final int joda_time_android_tzdata_asia_ust_nera = 2131231028;

    public static final int joda_time_android_tzdata_asia_vientiane = 2131231029;

    public static final int joda_time_android_tzdata_asia_vladivostok = 2131231030;

    public static final int joda_time_android_tzdata_asia_yakutsk = 2131231031;

    public static final int joda_time_android_tzdata_asia_yekaterinburg = 2131231032;

    public static final int joda_time_android_tzdata_asia_yerevan = 2131231033;

    /**
     * The atlantic names take 11 values, 2131231034 to 2131231044, placed after asia because "as"
     * sorts before "at".
     */
    public static final int joda_time_android_tzdata_atlantic_azores = 2131231034;

    public static final int joda_time_android_tzdata_atlantic_bermuda = 2131231035;

    public static final int joda_time_android_tzdata_atlantic_canary = 2131231036;

    public static final int joda_time_android_tzdata_atlantic_cape_verde = 2131231037;

    public static final int joda_time_android_tzdata_atlantic_faroe = 2131231038;

    public static final int joda_time_android_tzdata_atlantic_jan_mayen = 2131231039;

    public static final int joda_time_android_tzdata_atlantic_madeira = 2131231040;

    public static final int joda_time_android_tzdata_atlantic_reykjavik = 2131231041;

    public static final int joda_time_android_tzdata_atlantic_south_georgia = 2131231042;

    /**
     * st_helena precedes stanley because the underscore sorts before "a", giving 2131231043 and
     * 2131231044.
     */
    public static final int joda_time_android_tzdata_atlantic_st_helena = 2131231043;

    public static final int joda_time_android_tzdata_atlantic_stanley = 2131231044;

    /**
     * The australia names take 12 values, 2131231045 to 2131231056, and are the last group before
     * the names that have no region-like prefix.
     */
    public static final int joda_time_android_tzdata_australia_adelaide = 2131231045;

    public static final int joda_time_android_tzdata_australia_brisbane = 2131231046;

    public static final int joda_time_android_tzdata_australia_broken_hill = 2131231047;

    public static final int joda_time_android_tzdata_australia_currie = 2131231048;

    public static final int joda_time_android_tzdata_australia_darwin = 2131231049;

    public static final int joda_time_android_tzdata_australia_eucla = 2131231050;

    public static final int joda_time_android_tzdata_australia_hobart = 2131231051;

    public static final int joda_time_android_tzdata_australia_lindeman = 2131231052;

    public static final int joda_time_android_tzdata_australia_lord_howe = 2131231053;

    public static final int joda_time_android_tzdata_australia_melbourne = 2131231054;

    public static final int joda_time_android_tzdata_australia_perth = 2131231055;

    public static final int joda_time_android_tzdata_australia_sydney = 2131231056;

    /**
     * cet, cst6cdt, eet, est and est5edt have no region-like prefix but are still sorted with the
     * rest by spelling. They take 2131231057 to 2131231061, between australia and etc.
     */
    public static final int joda_time_android_tzdata_cet = 2131231057;

    public static final int joda_time_android_tzdata_cst6cdt = 2131231058;

    public static final int joda_time_android_tzdata_eet = 2131231059;

    public static final int joda_time_android_tzdata_est = 2131231060;

    /**
     * est5edt follows est because est is its prefix, and it precedes etc because "s" sorts before
     * "t", giving 2131231061.
     */
    public static final int joda_time_android_tzdata_est5edt = 2131231061;

    /**
     * The etc names take 29 values, 2131231062 to 2131231090. etc_gmt alone comes first because it
     * is a prefix of every etc_gmt_ and etc_gmtplus name.
     */
    public static final int joda_time_android_tzdata_etc_gmt = 2131231062;

    /**
     * The numbered names here follow string order, not numeric order. etc_gmt_1 is 2131231063,
     * then _10 through _14 take 2131231064 to 2131231068, and _2 comes only after them at
     * 2131231069. So the number in a name cannot be recovered by subtracting a base from its
     * value.
     */
    public static final int joda_time_android_tzdata_etc_gmt_1 = 2131231063;

    public static final int joda_time_android_tzdata_etc_gmt_10 = 2131231064;

    public static final int joda_time_android_tzdata_etc_gmt_11 = 2131231065;

    public static final int joda_time_android_tzdata_etc_gmt_12 = 2131231066;

    public static final int joda_time_android_tzdata_etc_gmt_13 = 2131231067;

    public static final int joda_time_android_tzdata_etc_gmt_14 = 2131231068;

    public static final int joda_time_android_tzdata_etc_gmt_2 = 2131231069;

    public static final int joda_time_android_tzdata_etc_gmt_3 = 2131231070;

    public static final int joda_time_android_tzdata_etc_gmt_4 = 2131231071;

    public static final int joda_time_android_tzdata_etc_gmt_5 = 2131231072;

    public static final int joda_time_android_tzdata_etc_gmt_6 = 2131231073;

    public static final int joda_time_android_tzdata_etc_gmt_7 = 2131231074;

    public static final int joda_time_android_tzdata_etc_gmt_8 = 2131231075;

    public static final int joda_time_android_tzdata_etc_gmt_9 = 2131231076;

    /**
     * The etc_gmtplus names come after every etc_gmt_ name because the underscore sorts before
     * "p". They take 12 values, 2131231077 to 2131231088, again in string order, with 10, 11 and
     * 12 placed right after 1.
     */
    public static final int joda_time_android_tzdata_etc_gmtplus1 = 2131231077;

    public static final int joda_time_android_tzdata_etc_gmtplus10 = 2131231078;

    public static final int joda_time_android_tzdata_etc_gmtplus11 = 2131231079;

    public static final int joda_time_android_tzdata_etc_gmtplus12 = 2131231080;

    public static final int joda_time_android_tzdata_etc_gmtplus2 = 2131231081;

    public static final int joda_time_android_tzdata_etc_gmtplus3 = 2131231082;

    public static final int joda_time_android_tzdata_etc_gmtplus4 = 2131231083;

    public static final int joda_time_android_tzdata_etc_gmtplus5 = 2131231084;

    public static final int joda_time_android_tzdata_etc_gmtplus6 = 2131231085;

    public static final int joda_time_android_tzdata_etc_gmtplus7 = 2131231086;

    public static final int joda_time_android_tzdata_etc_gmtplus8 = 2131231087;

    public static final int joda_time_android_tzdata_etc_gmtplus9 = 2131231088;

    /**
     * etc_uct precedes etc_utc by spelling ("uc" sorts before "ut"), and they hold distinct
     * values, 2131231089 and 2131231090.
     */
    public static final int joda_time_android_tzdata_etc_uct = 2131231089;

    public static final int joda_time_android_tzdata_etc_utc = 2131231090;

    /**
     * The europe names take 59 values, 2131231091 to 2131231149, making this the third largest
     * group after america's 151 and asia's 85.
     */
    public static final int joda_time_android_tzdata_europe_amsterdam = 2131231091;

    public static final int joda_time_android_tzdata_europe_andorra = 2131231092;

    public static final int joda_time_android_tzdata_europe_athens = 2131231093;

    public static final int joda_time_android_tzdata_europe_belfast = 2131231094;

    public static final int joda_time_android_tzdata_europe_belgrade = 2131231095;

    public static final int joda_time_android_tzdata_europe_berlin = 2131231096;

    public static final int joda_time_android_tzdata_europe_bratislava = 2131231097;

    public static final int joda_time_android_tzdata_europe_brussels = 2131231098;

    public static final int joda_time_android_tzdata_europe_bucharest = 2131231099;

    public static final int joda_time_android_tzdata_europe_budapest = 2131231100;

    public static final int joda_time_android_tzdata_europe_busingen = 2131231101;

    public static final int joda_time_android_tzdata_europe_chisinau = 2131231102;

    public static final int joda_time_android_tzdata_europe_copenhagen = 2131231103;

    public static final int joda_time_android_tzdata_europe_dublin = 2131231104;

    public static final int joda_time_android_tzdata_europe_gibraltar = 2131231105;

    public static final int joda_time_android_tzdata_europe_guernsey = 2131231106;

    public static final int joda_time_android_tzdata_europe_helsinki = 2131231107;

    public static final int joda_time_android_tzdata_europe_isle_of_man = 2131231108;

    /**
     * europe_istanbul, at 2131231109, is independent of asia_istanbul, at 2131230981. The same
     * last word under two prefixes gives two unrelated values, here 128 positions apart.
     */
    public static final int joda_time_android_tzdata_europe_istanbul = 2131231109;

    public static final int joda_time_android_tzdata_europe_jersey = 2131231110;

    public static final int joda_time_android_tzdata_europe_kaliningrad = 2131231111;

    public static final int joda_time_android_tzdata_europe_kiev = 2131231112;

    public static final int joda_time_android_tzdata_europe_lisbon = 2131231113;

    public static final int joda_time_android_tzdata_europe_ljubljana = 2131231114;

    public static final int joda_time_android_tzdata_europe_london = 2131231115;

    public static final int joda_time_android_tzdata_europe_luxembourg = 2131231116;

    public static final int joda_time_android_tzdata_europe_madrid = 2131231117;

    public static final int joda_time_android_tzdata_europe_malta = 2131231118;

    public static final int joda_time_android_tzdata_europe_mariehamn = 2131231119;

    public static final int joda_time_android_tzdata_europe_minsk = 2131231120;

    public static final int joda_time_android_tzdata_europe_monaco = 2131231121;

    public static final int joda_time_android_tzdata_europe_moscow = 2131231122;

    /**
     * europe_nicosia, at 2131231123, likewise differs from asia_nicosia, at 2131231001, so
     * matching on the last word alone would select two constants.
     */
    public static final int joda_time_android_tzdata_europe_nicosia = 2131231123;

    public static final int joda_time_android_tzdata_europe_oslo = 2131231124;

    public static final int joda_time_android_tzdata_europe_paris = 2131231125;

    public static final int joda_time_android_tzdata_europe_podgorica = 2131231126;

    public static final int joda_time_android_tzdata_europe_prague = 2131231127;

    public static final int joda_time_android_tzdata_europe_riga = 2131231128;

    public static final int joda_time_android_tzdata_europe_rome = 2131231129;

    public static final int joda_time_android_tzdata_europe_samara = 2131231130;

    public static final int joda_time_android_tzdata_europe_san_marino = 2131231131;

    public static final int joda_time_android_tzdata_europe_sarajevo = 2131231132;

    public static final int joda_time_android_tzdata_europe_simferopol = 2131231133;

    public static final int joda_time_android_tzdata_europe_skopje = 2131231134;

    public static final int joda_time_android_tzdata_europe_sofia = 2131231135;

    public static final int joda_time_android_tzdata_europe_stockholm = 2131231136;

    public static final int joda_time_android_tzdata_europe_tallinn = 2131231137;

    public static final int joda_time_android_tzdata_europe_tirane = 2131231138;

    public static final int joda_time_android_tzdata_europe_tiraspol = 2131231139;

    public static final int joda_time_android_tzdata_europe_uzhgorod = 2131231140;

    public static final int joda_time_android_tzdata_europe_vaduz = 2131231141;

    public static final int joda_time_android_tzdata_europe_vatican = 2131231142;

    public static final int joda_time_android_tzdata_europe_vienna = 2131231143;

    public static final int joda_time_android_tzdata_europe_vilnius = 2131231144;

    public static final int joda_time_android_tzdata_europe_volgograd = 2131231145;

    public static final int joda_time_android_tzdata_europe_warsaw = 2131231146;

    public static final int joda_time_android_tzdata_europe_zagreb = 2131231147;

    public static final int joda_time_android_tzdata_europe_zaporozhye = 2131231148;

    public static final int joda_time_android_tzdata_europe_zurich = 2131231149;

    /**
     * hst stands alone between europe and indian at 2131231150, because "h" sorts after "e" and
     * before "i".
     */
    public static final int joda_time_android_tzdata_hst = 2131231150;

    /**
     * The indian names take 11 values, 2131231151 to 2131231161.
     */
    public static final int joda_time_android_tzdata_indian_antananarivo = 2131231151;

    public static final int joda_time_android_tzdata_indian_chagos = 2131231152;

    public static final int joda_time_android_tzdata_indian_christmas = 2131231153;

    public static final int joda_time_android_tzdata_indian_cocos = 2131231154;

    public static final int joda_time_android_tzdata_indian_comoro = 2131231155;

    public static final int joda_time_android_tzdata_indian_kerguelen = 2131231156;

    public static final int joda_time_android_tzdata_indian_mahe = 2131231157;

    public static final int joda_time_android_tzdata_indian_maldives = 2131231158;

    public static final int joda_time_android_tzdata_indian_mauritius = 2131231159;

    public static final int joda_time_android_tzdata_indian_mayotte = 2131231160;

    public static final int joda_time_android_tzdata_indian_reunion = 2131231161;

    /**
     * met, mst and mst7mdt take 2131231162 to 2131231164, with mst ahead of mst7mdt by the prefix
     * rule.
     */
    public static final int joda_time_android_tzdata_met = 2131231162;

    public static final int joda_time_android_tzdata_mst = 2131231163;

    public static final int joda_time_android_tzdata_mst7mdt = 2131231164;

    /**
     * The pacific names take 39 values, 2131231165 to 2131231203, and are the last region-like
     * group in the table.
     */
    public static final int joda_time_android_tzdata_pacific_apia = 2131231165;

    public static final int joda_time_android_tzdata_pacific_auckland = 2131231166;

    public static final int joda_time_android_tzdata_pacific_bougainville = 2131231167;

    public static final int joda_time_android_tzdata_pacific_chatham = 2131231168;

    public static final int joda_time_android_tzdata_pacific_chuuk = 2131231169;

    public static final int joda_time_android_tzdata_pacific_easter = 2131231170;

    public static final int joda_time_android_tzdata_pacific_efate = 2131231171;

    public static final int joda_time_android_tzdata_pacific_enderbury = 2131231172;

    public static final int joda_time_android_tzdata_pacific_fakaofo = 2131231173;

    public static final int joda_time_android_tzdata_pacific_fiji = 2131231174;

    public static final int joda_time_android_tzdata_pacific_funafuti = 2131231175;

    public static final int joda_time_android_tzdata_pacific_galapagos = 2131231176;

    public static final int joda_time_android_tzdata_pacific_gambier = 2131231177;

    public static final int joda_time_android_tzdata_pacific_guadalcanal = 2131231178;

    public static final int joda_time_android_tzdata_pacific_guam = 2131231179;

    public static final int joda_time_android_tzdata_pacific_honolulu = 2131231180;

    public static final int joda_time_android_tzdata_pacific_johnston = 2131231181;

    public static final int joda_time_android_tzdata_pacific_kiritimati = 2131231182;

    public static final int joda_time_android_tzdata_pacific_kosrae = 2131231183;

    public static final int joda_time_android_tzdata_pacific_kwajalein = 2131231184;

    public static final int joda_time_android_tzdata_pacific_majuro = 2131231185;

    public static final int joda_time_android_tzdata_pacific_marquesas = 2131231186;

    public static final int joda_time_android_tzdata_pacific_midway = 2131231187;

    public static final int joda_time_android_tzdata_pacific_nauru = 2131231188;

    public static final int joda_time_android_tzdata_pacific_niue = 2131231189;

    public static final int joda_time_android_tzdata_pacific_norfolk = 2131231190;

    public static final int joda_time_android_tzdata_pacific_noumea = 2131231191;

    /**
     * pago_pago precedes palau because "pag" sorts before "pal", giving 2131231192 and 2131231193.
     */
    public static final int joda_time_android_tzdata_pacific_pago_pago = 2131231192;

    public static final int joda_time_android_tzdata_pacific_palau = 2131231193;

    public static final int joda_time_android_tzdata_pacific_pitcairn = 2131231194;

    public static final int joda_time_android_tzdata_pacific_pohnpei = 2131231195;

    public static final int joda_time_android_tzdata_pacific_port_moresby = 2131231196;

    public static final int joda_time_android_tzdata_pacific_rarotonga = 2131231197;

    public static final int joda_time_android_tzdata_pacific_saipan = 2131231198;

    public static final int joda_time_android_tzdata_pacific_tahiti = 2131231199;

    public static final int joda_time_android_tzdata_pacific_tarawa = 2131231200;

    public static final int joda_time_android_tzdata_pacific_tongatapu = 2131231201;

    public static final int joda_time_android_tzdata_pacific_wake = 2131231202;

    public static final int joda_time_android_tzdata_pacific_wallis = 2131231203;

    /**
     * pst8pdt and wet follow the pacific run at 2131231204 and 2131231205, because "pa" sorts
     * before "ps" and "w" sorts after "p".
     */
    public static final int joda_time_android_tzdata_pst8pdt = 2131231204;

    public static final int joda_time_android_tzdata_wet = 2131231205;

    /**
     * zoneinfomap sorts last and holds the highest value, 2131231206, the 475th constant.
     * Appending one more name that sorts after it while keeping the one-step pattern would give
     * 2131231207, still far below Integer.MAX_VALUE (2147483647), so the int type leaves ample
     * room.
     */
    public static final int joda_time_android_tzdata_zoneinfomap = 2131231206;
}
