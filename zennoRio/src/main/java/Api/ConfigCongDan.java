package Api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Một Retrofit dùng chung; địa chỉ máy chủ lấy từ thuộc tính hệ thống congdan.url.
 */
public class ConfigCongDan {

	private static ConfigCongDan instance;
	private final Retrofit retrofit;

	private ConfigCongDan() {
		retrofit = new Retrofit.Builder().baseUrl(System.getProperty("congdan.url", "http://localhost:8080/"))
				.addConverterFactory(GsonConverterFactory.create()).build();
	}

	public static synchronized ConfigCongDan getInstance() {
		if (instance == null) {
			instance = new ConfigCongDan();
		}
		return instance;
	}

	public Retrofit getRetrofit() {
		return retrofit;
	}
}
