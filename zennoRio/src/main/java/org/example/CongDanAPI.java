/*
 * Declares a Retrofit call that posts a CongDanDTO request body to the relative path congdan.
 */
package org.example;

import Api.CongDanDTO;
import Api.CongDanResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CongDanAPI {

	@POST("congdan")
	Call<CongDanResponse> congDanDTO(@Body CongDanDTO congDanDTO);
}
