/*
 * Retrofit converter factory that turns request and response bodies into JSON and back through one
 * Gson instance. For each type Retrofit asks about, it fetches Gson's TypeAdapter and wraps it in
 * a converter. Requests are written as UTF-8 JSON into an in-memory buffer, and responses are read
 * fully as text and then parsed.
 */
package com.dravaren.offlinefinger.network.base;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义json转化
 */
public class CustomGsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private CustomGsonConverterFactory(Gson gson) {
        // Fails at construction, so a converter never holds a null Gson.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    public static CustomGsonConverterFactory create() {
        // Uses a Gson with default settings; pass a customized one to create(Gson) instead.
        return create(new Gson());
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(gson, adapter);
    }

    public static CustomGsonConverterFactory create(Gson gson) {
        return new CustomGsonConverterFactory(gson);
    }

    class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        private final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        private final Charset charset = Charset.forName("UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> adapter;


        RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // The writer encodes characters as UTF-8 straight into the okio buffer's output
            // stream.
            Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the writer chain; without it, characters still held by the
            // OutputStreamWriter would be missing from the bytes read next.
            jsonWriter.close();
            // readByteString drains the buffer into an immutable body tagged application/json;
            // charset=UTF-8.
            return RequestBody.create(mediaType, buffer.readByteString());
        }

    }

    class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        private final Charset charset = Charset.forName("UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // string() reads the whole body into memory and closes it, so the body cannot be read
            // again after this.
            String callback = value.string();
            MediaType contentType = value.contentType();
            // The charset from Content-Type is used when present, otherwise UTF-8; for example,
            // text/json with no charset gives UTF-8.
            Charset charset = contentType != null ? contentType.charset(this.charset) : this.charset;
            // The decoded text is encoded again with that charset, so the InputStreamReader below
            // decodes it back with the same one.
            ByteArrayInputStream bis = new ByteArrayInputStream(callback.getBytes(charset));
            Reader reader = new InputStreamReader(bis, charset);
            JsonReader jsonReader = gson.newJsonReader(reader);


            // The adapter reads one JSON value from the stream, and a malformed document throws
            // from here out of convert.
            T result = adapter.read(jsonReader);
            return result;
        }
    }
}
