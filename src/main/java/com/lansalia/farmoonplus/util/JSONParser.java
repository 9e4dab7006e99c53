package com.lansalia.farmoonplus.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lansalia.farmoonplus.model.penalties.UserPenalties;
import com.lansalia.farmoonplus.shop_pro.model.CommentsModel;
import com.lansalia.farmoonplus.shop_pro.model.FeaturesModel;
import com.lansalia.farmoonplus.shop_pro.model.PackageModel;
import com.lansalia.farmoonplus.tool_pelak_new.TollDeptModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Parses the app backend's answers. A missing, empty or malformed body gives an empty list (or an
 * empty token), as callers parse before they look at the response code.
 */
public class JSONParser {
    private static final Gson GSON = new Gson();

    /** {"token": "..."} of the login answer. */
    public static String getToken(String response) {
        JsonObject object = parse(response, JsonObject.class);
        return object == null || !object.has("token") ? "" : object.get("token").getAsString();
    }

    /** A plate's penalties, each with the plate's barcode, plaque and the total of all its penalties. */
    public static ArrayList<UserPenalties> userPenalties(String response) {
        ArrayList<UserPenalties> list = new ArrayList<>();
        PenaltiesAnswer answer = parse(response, PenaltiesAnswer.class);
        if (answer == null || answer.penalties == null)
            return list;
        for (UserPenalties penalty : answer.penalties) {
            penalty.setBarcode(answer.barcode);
            penalty.setPlaque(answer.plaque);
            penalty.setSumPrice(answer.sumPrice);
            list.add(penalty);
        }
        return list;
    }

    /** One page of the penalties of a saved plaque, in the same form as userPenalties. */
    public static ArrayList<UserPenalties> myPenaltiesByPlaque(String response) {
        return userPenalties(response);
    }

    public static ArrayList<FeaturesModel> featuresModelArrayList(String response) {
        return list(response, new TypeToken<ArrayList<FeaturesModel>>() {
        }.getType());
    }

    public static ArrayList<PackageModel> packageModelArrayList(String response) {
        return list(response, new TypeToken<ArrayList<PackageModel>>() {
        }.getType());
    }

    public static ArrayList<CommentsModel> commentModelArrayList(String response) {
        return list(response, new TypeToken<ArrayList<CommentsModel>>() {
        }.getType());
    }

    public static ArrayList<TollDeptModel> tollDeptModels(String response) {
        return list(response, new TypeToken<ArrayList<TollDeptModel>>() {
        }.getType());
    }

    private static <T> ArrayList<T> list(String response, Type type) {
        ArrayList<T> list = parse(response, type);
        return list == null ? new ArrayList<>() : list;
    }

    private static <T> T parse(String response, Type type) {
        if (response == null || response.trim().isEmpty())
            return null;
        try {
            return GSON.fromJson(response, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    private static class PenaltiesAnswer {
        String barcode;
        String plaque;
        ArrayList<UserPenalties> penalties;
        long sumPrice;
    }
}
