package com.lansalia.farmoonplus.parse;

/** Result of a Parse cloud function: its answer, or the error. */
public interface IFunctionParse {
    void done(Object response);

    void error(Exception e);
}
