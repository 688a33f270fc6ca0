package no.pelnora.m2.config;

/**
 * Dial codes and ISO country codes as "code,ISO" entries.
 */
public class CountryCodes {
	public static final String[] codes = { "93,AF", "355,AL", "213,DZ", "376,AD", "244,AO", "54,AR", "374,AM",
			"61,AU", "43,AT", "994,AZ", "973,BH", "880,BD", "375,BY", "32,BE", "591,BO", "387,BA", "55,BR", "359,BG",
			"855,KH", "237,CM", "1,CA", "56,CL", "86,CN", "57,CO", "506,CR", "385,HR", "53,CU", "357,CY", "420,CZ",
			"45,DK", "593,EC", "20,EG", "372,EE", "251,ET", "298,FO", "358,FI", "33,FR", "995,GE", "49,DE", "233,GH",
			"30,GR", "299,GL", "852,HK", "36,HU", "354,IS", "91,IN", "62,ID", "98,IR", "964,IQ", "353,IE", "972,IL",
			"39,IT", "81,JP", "962,JO", "7,KZ", "254,KE", "82,KR", "965,KW", "371,LV", "961,LB", "218,LY", "423,LI",
			"370,LT", "352,LU", "60,MY", "356,MT", "52,MX", "373,MD", "377,MC", "976,MN", "382,ME", "212,MA",
			"977,NP", "31,NL", "64,NZ", "234,NG", "47,NO", "968,OM", "92,PK", "507,PA", "51,PE", "63,PH", "48,PL",
			"351,PT", "974,QA", "40,RO", "7,RU", "966,SA", "381,RS", "65,SG", "421,SK", "386,SI", "27,ZA", "34,ES",
			"94,LK", "46,SE", "41,CH", "963,SY", "886,TW", "255,TZ", "66,TH", "216,TN", "90,TR", "256,UG", "380,UA",
			"971,AE", "44,GB", "1,US", "598,UY", "998,UZ", "58,VE", "84,VN", "967,YE", "260,ZM", "263,ZW" };
	public static final String[] CODES = codes;
	public static final String[] COUNTRY_CODES = codes;
	public static final String[] countryList = codes;
}
